/*
 * Holds a type string and a message text, and maps them to and from JSON under the keys type and
 * message.
 */
package id.co.bralerio.android.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Term implements Parseable {

    private static final String KEY_TYPE = "type";
    /**
     * Maps to the JSON key message; both parse and toString use it.
     */
    private static final String KEY_MESSSAGE = "message";
    private String type;
    private String message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void parse(JSONObject obj) {
        // A null object, a missing key or a JSON null each leave the field unchanged; the two keys
        // are read independently.
        if (obj != null) {

            try {
                if (!obj.isNull(KEY_TYPE)) {
                    setType(obj.getString(KEY_TYPE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (!obj.isNull(KEY_MESSSAGE)) {
                    setMessage(obj.getString(KEY_MESSSAGE));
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
            // TextUtils.isEmpty treats null and "" alike, so an empty type is written as JSON
            // null. Parsing that back leaves the field null, not empty.
            if (!TextUtils.isEmpty(getType())) {
                obj.put(KEY_TYPE, getType());
            } else {
                obj.put(KEY_TYPE, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(getMessage())) {
                obj.put(KEY_MESSSAGE, getMessage());
            } else {
                obj.put(KEY_MESSSAGE, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s;
        try {
            // Indents by three spaces; if formatting fails, the default Object string is returned.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
