/*
 * Carries only a participant's name for a ticket draft. The app sets the name, and toString
 * produces a JSON object holding only the name key, with JSON null when no name was set.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Participant as sent with a ticket draft: the name only.
 */
public class ParticipanDraft implements Parseable {
    private static final String KEY_NAME = "name";

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                // GAAbstractList calls parse on each array element, and it reads back the single
                // key that toString writes.
                if (!obj.isNull(KEY_NAME)) {
                    setName(obj.getString(KEY_NAME));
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
            obj.put(KEY_NAME, name != null ? name : JSONObject.NULL);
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
