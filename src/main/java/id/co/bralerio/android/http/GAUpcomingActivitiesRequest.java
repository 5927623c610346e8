/*
 * Fetches one page of upcoming activities through an authenticated request and wraps the reply in
 * a GAPaginationResult whose entries, read under "summary", form a SummaryList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.SummaryList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAUpcomingActivitiesRequest
        extends GABasicAuthRequest<GAPaginationResult<SummaryList>> {

    private static final String KEY_SUMMARY = "summary";

    private static final String POST_PAGE = "page";
    private static final String POST_SORT = "sort";

    public GAUpcomingActivitiesRequest(Context context, String page,
                                       String sort, Location currentLocation) throws Exception {
        // The raw GAPaginationResult class is passed because a parameterized type has no class
        // literal.
        super(GAPaginationResult.class, context, context.getResources()
                .getString(R.string.api_path_upcoming_activities), currentLocation);

        // Page defaults to "1" when null or empty, so the first page is requested; sort is sent
        // only when given.
        if (!TextUtils.isEmpty(page)) {
            addQuery(POST_PAGE, page);
        } else {
            addQuery(POST_PAGE, "1");
        }

        if (!TextUtils.isEmpty(sort)) {
            addQuery(POST_SORT, sort);
        }

    }

    @Override
    protected GAPaginationResult<SummaryList> onProcessSuccessData(
            JSONObject obj) throws Exception {
        // An anonymous subclass supplies the list key, telling parse which array holds the
        // SummaryList items.
        GAPaginationResult<SummaryList> result = new GAPaginationResult<SummaryList>(
                SummaryList.class) {

            @Override
            protected String getListKey() {
                return KEY_SUMMARY;
            }
        };

        result.parse(obj);
        return result;
    }

}
