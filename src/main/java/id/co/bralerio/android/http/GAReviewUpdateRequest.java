/*
 * Changes the rating and text of an existing review by id as an authenticated request and returns
 * the updated rating read from the reply's "review" object.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Rating;

import org.json.JSONObject;

public class GAReviewUpdateRequest extends GABasicAuthRequest<Rating> {
    
    /**
     * KEY_REVIEW names the response object to parse, while POST_REVIEW names the outgoing text
     * field; both are "review".
     */
    private static final String KEY_REVIEW = "review";
    
    private static final String POST_REVIEW_ID = "review_id";
    private static final String POST_RATING = "rating";
    private static final String POST_REVIEW = "review";
    
    public GAReviewUpdateRequest(Context context, String reviewId, String rating, String review, Location currentLocation)
            throws Exception {
        super(Rating.class,
                context,
                context.getResources().getString(R.string.api_path_update_review),
                currentLocation);
        
        // Empty arguments add no field, so sending only a rating leaves review out of the body.
        if (!TextUtils.isEmpty(reviewId)) {
            addQuery(POST_REVIEW_ID, reviewId);
        }

        if (!TextUtils.isEmpty(rating)) {
            addQuery(POST_RATING, rating);
        }

        if (!TextUtils.isEmpty(review)) {
            addQuery(POST_REVIEW, review);
        }
    }

    @Override
    protected Rating onProcessSuccessData(JSONObject obj) throws Exception {
        // getJSONObject throws when "review" is missing, which fails the request.
        JSONObject objReview = obj.getJSONObject(KEY_REVIEW);
        
        Rating result = new Rating();
        result.parse(objReview);
        
        return result;
    }
}
