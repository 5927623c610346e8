/*
 * Holds a voucher code and its numeric value and converts them to and from JSON under the keys
 * "code" and "value". It follows the same parse and toString pattern as Tickets.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher implements Parseable {

    private static final String KEY_CODE = "code";
    private static final String KEY_VALUE = "value";

    private String code;
    private double value;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * A null obj does nothing. A missing or null key leaves its field unchanged. A bad value is
     * printed and skipped without stopping the other key from being read.
     */
    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            if (!obj.isNull(KEY_CODE)) {
                try {
                    setCode(obj.getString(KEY_CODE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_VALUE)) {
                try {
                    this.value = obj.getDouble(KEY_VALUE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        String out = null;

        JSONObject obj = new JSONObject();

        // A null code is written as JSON null so the key stays present. The value is always
        // written, as 0.0 if never set.
        try {
            if (getCode() != null) {
                obj.put(KEY_CODE, getCode());
            } else {
                obj.put(KEY_CODE, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj.put(KEY_VALUE, this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Indents by three spaces and falls back to the default Object.toString text on failure.
        try {
            out = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            out = super.toString();
        }

        return out;
    }
}
