/*
 * Fetches one page of events in a category, filtered by optional sort, province and city, with the
 * device location from the base class. It parses the reply into a GAPaginationResult of EventList
 * and adds no login data.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAEventListByCategoryRequest extends GABasicLocationRequest<GAPaginationResult<EventList>> {

	private static final String KEY_EVENT = "event";

	private static final String POST_PAGE = "page";
	private static final String POST_CATEGORY = "category";
	private static final String POST_SORT_BY = "sort_by";
	private static final String POST_SORT = "sort";
	private static final String POST_PROVINCE_ID = "province_id";
	private static final String POST_CITY_ID = "city_id";

	public GAEventListByCategoryRequest(Context context, String page, String categoryId, String sortBy, String sort, String provinceId, String cityId, Location currentLocation) throws Exception
	{
		super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_event_by_category), currentLocation);

		// Page defaults to "1" when it is null or empty, so the first page is asked for. Any other
		// string is sent as is, for example "3".
		if (!TextUtils.isEmpty(page))
		{
			addQuery(POST_PAGE, page);
		}
        else {
            addQuery(POST_PAGE, "1");
        }

		// Each remaining filter is optional; a null or empty value leaves its parameter out.
		if (!TextUtils.isEmpty(categoryId))
		{
			addQuery(POST_CATEGORY, categoryId);
		}

		if (!TextUtils.isEmpty(sortBy))
		{
			addQuery(POST_SORT_BY, sortBy);
		}

		if (!TextUtils.isEmpty(sort))
		{
			addQuery(POST_SORT, sort);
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

	@Override
	protected GAPaginationResult<EventList> onProcessSuccessData(JSONObject obj) throws Exception
	{
		// The anonymous subclass only overrides getListKey to return "event"; parse then reads the
		// whole reply object.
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
