/*
 * Reads one activity's id, name and description from a JSON object and renders the object back as
 * indented JSON text.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One booked activity (session) of an event: id, name and description.
 */
public class Activity implements Parseable {
    private static final String KEY_ACTIVITY_ID = "activity_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";

    private String activityId;
    private String name;
    private String description;

    public String getActivityId() {
        return activityId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ACTIVITY_ID)) {
                    activityId = obj.getString(KEY_ACTIVITY_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_NAME)) {
                    name = obj.getString(KEY_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_DESCRIPTION)) {
                    description = obj.getString(KEY_DESCRIPTION);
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
            // Null fields are written as JSONObject.NULL, so all three keys always appear, e.g.
            // "description": null.
            obj.put(KEY_ACTIVITY_ID, activityId != null ? activityId : JSONObject.NULL);
            obj.put(KEY_NAME, name != null ? name : JSONObject.NULL);
            obj.put(KEY_DESCRIPTION, description != null ? description : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            // Indents three spaces per level; if formatting throws, the default Object.toString
            // text is returned instead.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
