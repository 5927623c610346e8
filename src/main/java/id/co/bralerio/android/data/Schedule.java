/*
 * Represents a time slot with start and end instants and the activities held in it. Like the other
 * data classes, parse reads keyed fields and toString writes them back as indented JSON that parse
 * accepts. Dates are whole seconds in JSON and milliseconds in Date. compareTo sorts schedules by
 * start time, earliest first.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule
        implements Parseable, Comparable<Schedule> {

    private static final String KEY_ID = "id";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_ACTIVITY = "activity";
    private String id;
    private Date startDate;
    private Date endDate;
    /**
     * Null until parse sees a non-empty activity array or a caller sets the list.
     */
    private List<Activity> activities;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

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

            if (!obj.isNull(KEY_START_DATE)) {
                try {
                    // Seconds times 1000: a start_date of 60 yields a Date 60000 ms after the
                    // epoch.
                    startDate = new Date(obj.getLong(KEY_START_DATE) * 1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_END_DATE)) {
                try {
                    endDate = new Date(obj.getLong(KEY_END_DATE) * 1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!obj.isNull(KEY_ACTIVITY)) {
                try {
                    JSONArray array = obj.getJSONArray(KEY_ACTIVITY);
                    // An empty array leaves any earlier list in place. The list is assigned before
                    // the loop, so if element 2 of 5 is not an object, the exception keeps the two
                    // elements already parsed.
                    if (array != null && array.length() > 0) {
                        activities = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            Activity a = new Activity();
                            a.parse(o);
                            activities.add(a);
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

        JSONObject obj = new JSONObject();

        try {
            if (getId() != null) {
                obj.put("id", getId());
            } else {
                obj.put("id", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (startDate != null) {
                // Dividing by 1000 truncates: 61999 ms is written as 61.
                obj.put("start_date", startDate.getTime() / 1000L);
            } else {
                obj.put("start_date", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (endDate != null) {
                obj.put("end_date", endDate.getTime() / 1000L);
            } else {
                obj.put("end_date", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the dates, a missing or empty activity list omits the key instead of writing
        // null.
        if (activities != null && !activities.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (Activity a : activities) {
                    // Each Activity is re-read from its own toString text; a failure there drops
                    // the whole activity array.
                    JSONObject o = new JSONObject(a.toString());
                    array.put(o);
                }
                obj.put("activity", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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

    @Override
    public int compareTo(Schedule schedule) {
        // Calendar receives and returns the same instant, so this compares start dates directly.
        // On the same day, 09:00 against 10:00 gives a negative value. Both schedules need a start
        // date.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(getStartDate());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(schedule.getStartDate());

        return (cal1.getTime().compareTo(cal2.getTime()));
    }
}
