/*
 * Bundles one entry's activity, schedules, order, contact, event and ticket summaries, plus a
 * selection flag. parse builds each nested object by handing its JSON fragment to that type's own
 * parse. toString does the reverse by re-reading each nested toString as JSON. It uses the same
 * key constants, so the output parses back. compareTo ranks summaries by the end date of their
 * first schedule.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Summary
        implements Parseable, Comparable<Summary> {

    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_ORDER = "order";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_EVENT = "event";
    private static final String KEY_TICKET_SUMMARY = "ticket_summary";

    private Activity activity;
    /**
     * Keeps schedules in the order of the JSON array; compareTo reads only the first one.
     */
    private List<Schedule> schedules;
    private Order order;
    private Contact contact;
    private Event event;
    private List<TicketSummary> ticketSummaries;
    /**
     * Local flag only: parse never reads it and toString never writes it, so it is lost across a
     * JSON round trip.
     */
    private boolean check;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public List<TicketSummary> getTicketSummaries() {
        return ticketSummaries;
    }

    public void setTicketSummaries(List<TicketSummary> ticketSummaries) {
        this.ticketSummaries = ticketSummaries;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public void parse(JSONObject obj) {
        // Each key is handled in its own try, so a malformed order, for example, still lets
        // contact, event and ticket summaries load.
        if (obj != null) {

            if (!obj.isNull(KEY_ACTIVITY)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_ACTIVITY);
                    // An empty object keeps any previous activity rather than creating a blank
                    // one.
                    if (o != null && o.length() > 0) {
                        activity = new Activity();
                        activity.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_SCHEDULE)) {
                try {
                    JSONArray array = obj.getJSONArray(KEY_SCHEDULE);
                    // The list is assigned before the loop, so schedules read before a failing
                    // element remain. An empty array keeps the previous list.
                    if (array != null && array.length() > 0) {
                        schedules = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Schedule schedule = new Schedule();
                            schedule.parse(o);
                            schedules.add(schedule);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Order, contact and event follow the activity pattern: only a non-empty object
            // replaces the field.
            if (!obj.isNull(KEY_ORDER)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_ORDER);
                    if (o != null && o.length() > 0) {
                        order = new Order();
                        order.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_CONTACT)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_CONTACT);
                    if (o != null && o.length() > 0) {
                        contact = new Contact();
                        contact.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_EVENT)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_EVENT);
                    if (o != null && o.length() > 0) {
                        event = new Event();
                        event.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same rules as the schedule array: an empty array changes nothing, and elements read
            // before a failing one are kept.
            if (!obj.isNull(KEY_TICKET_SUMMARY)) {
                try {
                    JSONArray array = obj.getJSONArray(KEY_TICKET_SUMMARY);
                    if (array != null && array.length() > 0) {
                        ticketSummaries = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            TicketSummary ticketSummary = new TicketSummary();
                            ticketSummary.parse(o);
                            ticketSummaries.add(ticketSummary);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {

        // Fields with no value are left out entirely here, unlike the explicit nulls that Rating,
        // Schedule and Term write.
        JSONObject obj = new JSONObject();

        if (activity != null) {
            try {
                // Depends on Activity.toString producing JSON text; otherwise only the activity
                // key is skipped.
                JSONObject o = new JSONObject(activity.toString());
                obj.put(KEY_ACTIVITY, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (schedules != null && !schedules.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (Schedule s : schedules) {
                    // If one schedule fails to convert, the loop stops and the whole schedule
                    // array is omitted, not just that entry.
                    JSONObject o = new JSONObject(s.toString());
                    array.put(o);
                }
                obj.put(KEY_SCHEDULE, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (order != null) {
            try {
                JSONObject o = new JSONObject(order.toString());
                obj.put(KEY_ORDER, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (contact != null) {
            try {
                JSONObject o = new JSONObject(contact.toString());
                obj.put(KEY_CONTACT, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (event != null) {
            try {
                JSONObject o = new JSONObject(event.toString());
                obj.put(KEY_EVENT, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ticketSummaries != null && !ticketSummaries.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (TicketSummary t : ticketSummaries) {
                    JSONObject o = new JSONObject(t.toString());
                    array.put(o);
                }
                obj.put(KEY_TICKET_SUMMARY, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String s;
        try {
            // Three-space indent; if formatting fails, the default Object string is returned
            // instead.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    @Override
    public int compareTo(Summary summary) {

        // Without schedules it ranks first, level with another summary that has none.
        if (getSchedules() == null || getSchedules().isEmpty()) {
            return summary.getSchedules() == null || summary.getSchedules().isEmpty() ? 0 : -1;
        } else {
            // This summary has schedules and the other has none, so this one ranks after it.
            if (summary.getSchedules() == null || summary.getSchedules().isEmpty()) {
                return 1;
            } else {
                Calendar cal1 = Calendar.getInstance();
                // Only index 0 is used, in the order the JSON array gave, not the earliest
                // schedule. Its end date must be set.
                cal1.setTime(getSchedules().get(0).getEndDate());

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(summary.getSchedules().get(0).getEndDate());

                // Ascending by end date: if this ends on the 5th and the other on the 3rd, the
                // result is positive and the other comes first.
                return cal1.getTime().compareTo(cal2.getTime());
            }
        }
    }
}
