/*
 * Runs a keyword search for events as a POST, sending the device location and optional filters for
 * sort, age, category, interest, province and city. It parses the reply into a GAPaginationResult
 * of EventList and adds no login data.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAEventListBySearchRequest extends GABasicLocationRequest<GAPaginationResult<EventList>> {

	private static final String KEY_EVENT = "event";

	private static final String POST_PAGE = "page";
	private static final String POST_KEYWORD = "keyword";
	private static final String POST_SORT_BY = "sort_by";
	private static final String POST_SORT = "sort";
	/**
	 * The parameter names differ from the constant names: the age, category and interest ids are
	 * sent as "age", "category" and "interest".
	 */
	private static final String POST_AGE_ID = "age";
	private static final String POST_CATEGORY_ID = "category";
    private static final String POST_INTEREST_ID = "interest";
	private static final String POST_PROVINCE_ID = "province_id";
	private static final String POST_CITY_ID = "city_id";

	public GAEventListBySearchRequest(Context context, String page, String keyword, String sortBy, String sort, String ageId, String categoryId, String interestId, String provinceId, String cityId, Location currentLocation) throws Exception
	{
		super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_search), currentLocation);

		// A null or empty page becomes "1"; a page string that is given is sent unchanged.
		if (!TextUtils.isEmpty(page))
		{
			addQuery(POST_PAGE, page);
		}
        else {
            addQuery(POST_PAGE, "1");
        }

		// An empty keyword is omitted, so the search can run on filters alone.
		if (!TextUtils.isEmpty(keyword))
		{
			addQuery(POST_KEYWORD, keyword);
		}

		if (!TextUtils.isEmpty(sortBy))
		{
			addQuery(POST_SORT_BY, sortBy);
		}

		if (!TextUtils.isEmpty(sort))
		{
			addQuery(POST_SORT, sort);
		}

		if (!TextUtils.isEmpty(ageId))
		{
			addQuery(POST_AGE_ID, ageId);
		}

		if (!TextUtils.isEmpty(categoryId))
		{
			addQuery(POST_CATEGORY_ID, categoryId);
		}

        if (!TextUtils.isEmpty(interestId))
        {
            addQuery(POST_INTEREST_ID, interestId);
        }

        if (!TextUtils.isEmpty(provinceId))
        {
            addQuery(POST_PROVINCE_ID, provinceId);
        }

        if (!TextUtils.isEmpty(cityId))
        {
            addQuery(POST_CITY_ID, cityId);
        }
	}

    /**
     * Overrides getHTTPType so this search is sent as POST, while the category and featured list
     * requests keep the inherited type.
     */
    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
	protected GAPaginationResult<EventList> onProcessSuccessData(JSONObject obj) throws Exception
	{
		// getListKey returns "event", the same key the other list requests use, before parse reads
		// the whole reply.
		GAPaginationResult<EventList> result = new GAPaginationResult<EventList>(EventList.class) {

            @Override
            protected String getListKey() {
                return KEY_EVENT;
            }
        };
		result.parse(obj);
		return result;
	}
}
