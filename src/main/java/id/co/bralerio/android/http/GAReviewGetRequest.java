/*
 * Fetches one page of reviews for an event, sorted as requested, through the authenticated base
 * request. The constructor adds event_id, sort_by and sort only when they are non-empty and always
 * adds page. onProcessSuccessData parses the response as a pagination result whose list sits under
 * "review", and getCacheControl permits caching.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.RatingList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAReviewGetRequest extends GABasicAuthRequest<GAPaginationResult<RatingList>> {

    private static final String KEY_REVIEW = "review";

    private static final String POST_EVENT_ID = "event_id";
    private static final String POST_SORT_BY = "sort_by";
    private static final String POST_SORT = "sort";
    private static final String POST_PAGE = "page";

    public GAReviewGetRequest(Context context, String eventId, String sortBy, String sort, String page,
            Location currentLocation) throws Exception {
        super(RatingList.class, context, context.getResources().getString(R.string.api_path_get_review),
                currentLocation);

        if (!TextUtils.isEmpty(eventId)) {
            addQuery(POST_EVENT_ID, eventId);
        }

        if (!TextUtils.isEmpty(sortBy)) {
            addQuery(POST_SORT_BY, sortBy);
        }

        if (!TextUtils.isEmpty(sort)) {
            addQuery(POST_SORT, sort);
        }

        // Without a page value, "1" is sent, so the first page is the default.
        if (!TextUtils.isEmpty(page)) {
            addQuery(POST_PAGE, page);
        } else {
            addQuery(POST_PAGE, "1");
        }
    }

    @Override
    protected GAPaginationResult<RatingList> onProcessSuccessData(JSONObject obj) throws Exception {
        // getListKey returning "review" is the only override; it tells the shared parser where the
        // list is.
        GAPaginationResult<RatingList> result = new GAPaginationResult<RatingList>(RatingList.class) {

            @Override
            protected String getListKey() {
                return KEY_REVIEW;
            }
        };
        result.parse(obj);

        return result;
    }

    @Override
    public String getCacheControl() {
        // 86400 seconds is 24 hours.
        return "max-age:86400, no-transform";
    }
}
