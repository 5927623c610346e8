/*
 * Fetches an activity's summary for the logged-in user. The activity id is sent with the login and
 * location parameters, and the "summary" object of the reply is parsed into a Summary.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Summary;

import org.json.JSONObject;

public class GADetailActivityRequest extends GABasicAuthRequest<Summary> {

    private static final String KEY_SUMMARY = "summary";

    private static final String POST_ACTIVITY_ID = "activity_id";

    public GADetailActivityRequest(Context context, String activityId, Location currentLocation) throws Exception {
        super(Summary.class, context, context.getResources().getString(R.string.api_path_detail_activity), currentLocation);

        // Without an id the request still goes out, carrying only the inherited parameters.
        if (!TextUtils.isEmpty(activityId)) {
            addQuery(POST_ACTIVITY_ID, activityId);
        }

    }

    @Override
    protected Summary onProcessSuccessData(JSONObject obj) throws Exception {
        // getJSONObject throws if "summary" is missing, so such a reply fails instead of giving an
        // empty Summary.
        JSONObject objSummary = obj.getJSONObject(KEY_SUMMARY);
        Summary result = new Summary();
        result.parse(objSummary);
        return result;
    }
}
