/*
 * Validates a participant's ticket with an authenticated POST to the validate-ticket endpoint and
 * returns the success flag nested under status in the reply.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAValidateTicketRequest extends GABasicAuthRequest<Boolean> {

    private static final String KEY_STATUS = "status";
    private static final String KEY_SUCCESS = "success";
    private static final String POST_PARTICIPANT_ID = "participant_id";

    public GAValidateTicketRequest(Context context, String participantId, Location currentLocation)
            throws Exception {
        super(Boolean.class, context, context.getResources().getString(
                R.string.api_path_validate_ticket), currentLocation);

        if (!TextUtils.isEmpty(participantId))
            addQuery(POST_PARTICIPANT_ID, participantId);
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception {
        // Throws JSONException when status or success is missing or of the wrong type, rather than
        // returning false.
        JSONObject objStatus = obj.getJSONObject(KEY_STATUS);
        return objStatus.getBoolean(KEY_SUCCESS);
    }

}
