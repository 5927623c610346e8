/*
 * Requests one page of the user's past activity summaries over the authenticated base request. The
 * constructor adds page, defaulting to "1", and an optional sort. onProcessSuccessData parses the
 * response into a pagination result whose list lives under "summary".
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.SummaryList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAPastActivitiesRequest extends GABasicAuthRequest<GAPaginationResult<SummaryList>> {
    
    private static final String KEY_SUMMARY = "summary";
    
    private static final String POST_PAGE = "page";
    private static final String POST_SORT = "sort";
    
    public GAPastActivitiesRequest(Context context, String page, String sort, Location currentLocation)
            throws Exception {
        super(GAPaginationResult.class,
                context,
                context.getResources().getString(R.string.api_path_past_activities),
                currentLocation);
        
        if (!TextUtils.isEmpty(page)) {
            addQuery(POST_PAGE, page);
        } else {
            addQuery(POST_PAGE, "1");
        }

        // Without a sort value, the body carries no sort field.
        if (!TextUtils.isEmpty(sort)) {
            addQuery(POST_SORT, sort);
        }
    }
    
    @Override
    protected GAPaginationResult<SummaryList> onProcessSuccessData(JSONObject obj) throws Exception {
        // The anonymous subclass supplies only getListKey, which is how the pagination parser
        // learns the list key "summary".
        GAPaginationResult<SummaryList> result = new GAPaginationResult<SummaryList>(SummaryList.class) {
            
            @Override
            protected String getListKey() {
                return KEY_SUMMARY;
            }
        };
        result.parse(obj);

        return result;
    }
}
