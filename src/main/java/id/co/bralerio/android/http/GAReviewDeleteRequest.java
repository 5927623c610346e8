/*
 * Deletes a review by id as an authenticated request and returns the server's success flag.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAReviewDeleteRequest extends GABasicAuthRequest<Boolean> {

    private static final String KEY_STATUS = "status";
    private static final String KEY_SUCCESS = "success";
    
    private static final String POST_REVIEW_ID = "review_id";
    
    public GAReviewDeleteRequest(Context context, String reviewId, Location currentLocation) throws Exception {
        super(Boolean.class,
                context,
                context.getResources().getString(R.string.api_path_delete_review),
                currentLocation);
        
        // A null or empty id sends no review_id field.
        if (!TextUtils.isEmpty(reviewId)) {
            addQuery(POST_REVIEW_ID, reviewId);
        }
    }
    
    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception {
        // The flag is read from the nested status object, so {"status":{"success":false}} yields
        // false, and a reply lacking status or success throws.
        return obj.getJSONObject(KEY_STATUS).getBoolean(KEY_SUCCESS);
    }
}
