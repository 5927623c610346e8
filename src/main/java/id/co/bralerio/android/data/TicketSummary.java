/*
 * Maps one ticket-summary JSON object to typed fields and back. parse reads the type, the expiry
 * and the participant array into fields, and toString writes them out again as indented JSON that
 * parse accepts. Each participant is handled by its own Participant object, nested in both
 * directions.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booked tickets of one ticket type: type name, expiry date (Unix seconds in JSON) and the
 * participants holding them.
 */
public class TicketSummary implements Parseable {
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXPIRED_DATE = "expired_date";
    private static final String KEY_PARTICIPANT = "participant";

    private String type;
    private Date expiredDate;
    private List<Participant> participants;

    public String getType() {
        return type;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    @Override
    public void parse(JSONObject obj) {
        // A null object leaves every field as it was. Each key sits in its own try block, so a
        // malformed value skips only that field. A key that is absent or JSON null also leaves its
        // field unchanged.
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_TYPE)) {
                    type = obj.getString(KEY_TYPE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EXPIRED_DATE)) {
                    // Seconds to milliseconds: 90 becomes a Date 90000 ms after the epoch.
                    expiredDate = new Date(obj.getLong(KEY_EXPIRED_DATE) * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PARTICIPANT)) {
                    JSONArray array = obj.getJSONArray(KEY_PARTICIPANT);
                    // A fresh list is made on each parse. If an element fails, the list keeps the
                    // participants read before it.
                    participants = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Participant p = new Participant();
                        p.parse(array.getJSONObject(i));
                        participants.add(p);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_TYPE, type != null ? type : JSONObject.NULL);
            // Integer division drops the sub-second part: a Date at 1500 ms is written as 1.
            obj.put(KEY_EXPIRED_DATE, expiredDate != null ? expiredDate.getTime() / 1000 : JSONObject.NULL);
            // With no list the key is left out rather than written as null, and parse treats both
            // the same way.
            if (participants != null) {
                JSONArray array = new JSONArray();
                for (Participant p : participants) {
                    array.put(new JSONObject(p.toString()));
                }
                obj.put(KEY_PARTICIPANT, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
