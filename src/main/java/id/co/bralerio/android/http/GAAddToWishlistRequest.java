/*
 * Builds an authenticated request that sends an event id and a status to the wishlist endpoint and
 * reads back a single boolean. Login and location parameters come from the two base constructors
 * before the optional fields here are added.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAAddToWishlistRequest extends GABasicAuthRequest<Boolean> {

    private static final String KEY_STATUS = "status";
    private static final String POST_EVENT_ID = "event_id";
    private static final String POST_STATUS = "status";

    public GAAddToWishlistRequest(Context context, String eventId, String status, Location currentLocation) throws Exception
    {
        super(Boolean.class, context, context.getResources().getString(R.string.api_path_add_to_wishlist), currentLocation);

        if (!TextUtils.isEmpty(eventId))
        {
            addQuery(POST_EVENT_ID, eventId);
        }

        if (!TextUtils.isEmpty(status))
        {
            addQuery(POST_STATUS, status);
        }
    }

    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception
    {
        // Reads the boolean under "status"; a missing key or a value getBoolean cannot convert
        // makes it throw a JSONException instead of returning false.
        return obj.getBoolean(KEY_STATUS);
    }
}
