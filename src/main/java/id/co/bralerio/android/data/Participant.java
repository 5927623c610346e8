/*
 * Represents one ticket holder, read from server JSON and written back as indented JSON with the
 * same three keys. The name and the redeemed flag have setters, so the app can change them locally
 * and send the result through toString. The participant id is set only by parse.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of one ticket: participant id, name and whether the ticket has been redeemed.
 */
public class Participant implements Parseable {
    private static final String KEY_PARTICIPANT_ID = "participant_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IS_REDEEMED = "is_redeemed";

    private String participantId;
    private String name;
    private boolean redeemed;

    public String getParticipantId() {
        return participantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                // Each key is read in its own try, and an absent or null key keeps the field's
                // current value.
                if (!obj.isNull(KEY_PARTICIPANT_ID)) {
                    participantId = obj.getString(KEY_PARTICIPANT_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_NAME)) {
                    setName(obj.getString(KEY_NAME));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_IS_REDEEMED)) {
                    // redeemed stays at its current value, false for a new object, unless
                    // is_redeemed is a JSON boolean or the string "true" or "false".
                    setRedeemed(obj.getBoolean(KEY_IS_REDEEMED));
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
            // Null strings become JSON null while redeemed is always written, so all three keys
            // are present.
            obj.put(KEY_PARTICIPANT_ID, participantId != null ? participantId : JSONObject.NULL);
            obj.put(KEY_NAME, name != null ? name : JSONObject.NULL);
            obj.put(KEY_IS_REDEEMED, redeemed);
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
