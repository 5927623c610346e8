/*
 * Posts a new review for an event, with a rating and text, as an authenticated request and returns
 * the created rating parsed from the whole reply.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Rating;

import org.json.JSONObject;

public class GAReviewSubmitRequest extends GABasicAuthRequest<Rating> {
    
    private static final String POST_EVENT_ID = "event_id";
    private static final String POST_RATING = "rating";
    private static final String POST_REVIEW = "review";
    
    public GAReviewSubmitRequest(Context context, String eventId, String rating, String review, Location currentLocation)
            throws Exception {
        super(Rating.class,
                context,
                context.getResources().getString(R.string.api_path_submit_review),
                currentLocation);
        
        // Each of event_id, rating and review is sent only when non-empty; rating stays a string
        // and is passed through as given.
        if (!TextUtils.isEmpty(eventId)) {
            addQuery(POST_EVENT_ID, eventId);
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
        Rating result = new Rating();
        // Unlike the update request, the reply object itself is parsed, not a nested "review"
        // object.
        result.parse(obj);
        
        return result;
    }
}
