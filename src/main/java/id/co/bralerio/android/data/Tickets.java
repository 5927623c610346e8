/*
 * Holds one ticket option (id, ticket type, price, special price, currency, stock, ordered count
 * and participants) and converts it to and from JSON. parse reads each known key from a JSONObject
 * and toString writes the same keys back as indented JSON text. Participants are nested objects,
 * handled through Participant's own parse and toString. generateParticipants builds one blank
 * Participant per ordered ticket, using the count that parse or setOrderedTicket stored.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tickets implements Parseable {

    /**
     * parse and toString both use these keys, so changing one changes both the JSON that is read
     * and the JSON that is written.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TICKET_TYPE = "ticket_type";
    private static final String KEY_PRICE = "price";
    private static final String KEY_SPECIAL_PRICE = "special_price";
    private static final String KEY_CURRECNY = "currency";
    private static final String KEY_STOCK = "stock";
    private static final String KEY_ORDERED_TICKET = "ordered_ticket";
    private static final String KEY_PARTICIPANT = "participant";

    private String id;
    private String ticketType;
    private double price;
    private double specialPrice;
    private String currency;
    private int stock;
    /**
     * generateParticipants uses this value as the number of blank participants to create.
     */
    private int orderedTicket;
    /**
     * Stays null until parse sees a non-empty participant array, or setParticipants or
     * generateParticipants assigns a list.
     */
    private List<Participant> participants;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicketType() {
        return this.ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSpecialPrice() {
        return this.specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getStock() {
        return this.stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getOrderedTicket() {
        return this.orderedTicket;
    }

    public void setOrderedTicket(int orderedTicket) {
        this.orderedTicket = orderedTicket;
    }

    public List<Participant> getParticipants() {
        return this.participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    /**
     * A null obj does nothing. A key is read only when isNull is false, and isNull is true both
     * for a missing key and for JSON null, so an absent key leaves the current field value as it
     * was. Each key has its own try, so a bad value such as "price":"abc" is printed and skipped
     * while the other keys are still read.
     */
    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            if (!obj.isNull(KEY_ID)) {
                try {
                    setId(obj.getString(KEY_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_TICKET_TYPE)) {
                try {
                    setTicketType(obj.getString(KEY_TICKET_TYPE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_PRICE)) {
                try {
                    this.price = obj.getDouble(KEY_PRICE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_SPECIAL_PRICE)) {
                try {
                    this.specialPrice = obj.getDouble(KEY_SPECIAL_PRICE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_CURRECNY)) {
                try {
                    setCurrency(obj.getString(KEY_CURRECNY));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_STOCK)) {
                try {
                    // getInt truncates a fractional number, so "stock": 2.9 gives 2.
                    this.stock = obj.getInt(KEY_STOCK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_ORDERED_TICKET)) {
                try {
                    this.orderedTicket = obj.getInt(KEY_ORDERED_TICKET);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_PARTICIPANT)) {
                try {
                    JSONArray array = obj.getJSONArray(KEY_PARTICIPANT);
                    // An empty array leaves any existing list unchanged rather than clearing it. A
                    // non-empty array replaces the list with a fresh one.
                    if(array != null && array.length() > 0) {
                        this.participants = new ArrayList<Participant>();
                        for(int i = 0; i < array.length(); i++) {
                            // getJSONObject throws if an element is not an object. The catch is
                            // outside the loop, so participants read before the failing element
                            // stay in the new list and later elements are skipped.
                            JSONObject o = array.getJSONObject(i);
                            Participant p = new Participant();
                            p.parse(o);

                            this.participants.add(p);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every key except participant is always written. A null string is written as JSON null so its
     * key is still present, and numeric fields are written even when unset, as 0. The participant
     * key appears only when the list is non-empty.
     */
    @Override
    public String toString() {
        String out = null;

        JSONObject obj = new JSONObject();
        try {
            if (getId() != null) {
                obj.put(KEY_ID, getId());
            } else {
                obj.put(KEY_ID, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (getTicketType() != null) {
                obj.put(KEY_TICKET_TYPE, getTicketType());
            } else {
                obj.put(KEY_TICKET_TYPE, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put(KEY_PRICE, this.price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put(KEY_SPECIAL_PRICE, this.specialPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (getCurrency() != null) {
                obj.put(KEY_CURRECNY, getCurrency());
            } else {
                obj.put(KEY_CURRECNY, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put(KEY_STOCK, this.stock);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put(KEY_ORDERED_TICKET, this.orderedTicket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(this.participants != null && !this.participants.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for(Participant p : this.participants) {
                    // Each Participant's toString must yield JSON object text. Parsing it back
                    // nests it as an object rather than a quoted string. One participant that
                    // fails to parse stops the loop, so the participant key is left out entirely.
                    JSONObject o = new JSONObject(p.toString());
                    array.put(o);
                }
                obj.put(KEY_PARTICIPANT, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // Indents by three spaces. If this fails, the fallback is the default Object.toString
            // text.
            out = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            out = super.toString();
        }

        return out;
    }

    /**
     * Replaces any existing list, including participants read by parse, with orderedTicket new
     * Participant objects. For example, an orderedTicket of 3 gives three blank entries, and 0 or
     * a negative count gives an empty list.
     */
    public void generateParticipants() {
        this.participants = new ArrayList<Participant>();
        for(int i = 0; i < this.orderedTicket; i++) {
            Participant participant = new Participant();
            this.participants.add(participant);
        }
    }
}
