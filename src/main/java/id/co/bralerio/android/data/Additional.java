/*
 * Reads one charge line, a title and a numeric value, from JSON and renders it back as indented
 * JSON.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra charge line of a cart, e.g. title "Admin Fee" with its value.
 */
public class Additional implements Parseable {
    private static final String KEY_TITLE = "title";
    private static final String KEY_VALUE = "value";

    private String title;
    /**
     * Stays 0.0 when the key is missing or JSON null, so an absent charge counts as zero.
     */
    private double value;

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            // Each key has its own try block, so a bad title does not stop the value from being
            // read.
            try {
                if (!obj.isNull(KEY_TITLE)) {
                    title = obj.getString(KEY_TITLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_VALUE)) {
                    setValue(obj.getDouble(KEY_VALUE));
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
            obj.put(KEY_TITLE, title != null ? title : JSONObject.NULL);
            // The value is a primitive and is always written as a number (0.0 if never set); the
            // title becomes JSONObject.NULL when null.
            obj.put(KEY_VALUE, value);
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
