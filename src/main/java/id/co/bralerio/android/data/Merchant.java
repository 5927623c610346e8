/*
 * Holds the name of an event's organiser and a server flag saying whether that name may be
 * displayed. parse reads both from JSON and toString writes them back.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Organiser of an event; its name is shown only while is_showing is true.
 */
public class Merchant implements Parseable {
    private static final String KEY_MERCHANT_NAME = "merchant_name";
    private static final String KEY_IS_SHOWING = "is_showing";

    private String merchantName;
    private boolean showing;

    public String getMerchantName() {
        return merchantName;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                // An absent or null merchant_name leaves the name null.
                if (!obj.isNull(KEY_MERCHANT_NAME)) {
                    merchantName = obj.getString(KEY_MERCHANT_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_IS_SHOWING)) {
                    // showing stays at its current value, false for a new object, unless the key
                    // holds a JSON boolean; getBoolean also accepts the strings "true" and
                    // "false".
                    showing = obj.getBoolean(KEY_IS_SHOWING);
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
            // A null name is written as JSON null, and is_showing is always written.
            obj.put(KEY_MERCHANT_NAME, merchantName != null ? merchantName : JSONObject.NULL);
            obj.put(KEY_IS_SHOWING, showing);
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
