/*
 * Fetches one page of featured events with the device location, optional sort, province and city
 * filters and, when a login is stored, the user id and token. A missing login does not stop the
 * request. The reply is parsed into a GAPaginationResult of EventList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.storage.LoginStorage;

import org.json.JSONObject;

public class GAEventListFeaturedRequest extends GABasicLocationRequest<GAPaginationResult<EventList>> {

	private static final String KEY_EVENT = "event";

	private static final String POST_PAGE = "page";
	private static final String POST_SORT_BY = "sort_by";
	private static final String POST_SORT = "sort";
	private static final String POST_PROVINCE_ID = "province_id";
	private static final String POST_CITY_ID = "city_id";
    private static final String POST_USER_ID = "user_id";
    private static final String POST_GOO_TOKEN = "goo_token";

	public GAEventListFeaturedRequest(Context context, String page, String sortBy, String sort, String provinceId, String cityId, Location currentLocation) throws Exception
	{
		super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_event_featured), currentLocation);

		// A null or empty page falls back to "1", so callers can pass null to get the first page.
		if (!TextUtils.isEmpty(page))
		{
			addQuery(POST_PAGE, page);
		}
        else {
            addQuery(POST_PAGE, "1");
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

        // Unlike the event detail request, both the user id and the token are checked with
        // TextUtils.isEmpty, so an empty id is left out as well. Each one is added independently
        // of the other.
        LoginStorage loginStorage = new LoginStorage(context);
        if (loginStorage != null && loginStorage.user != null && !TextUtils.isEmpty(loginStorage.user.getUserId())) {
            addQuery(POST_USER_ID, loginStorage.user.getUserId());
        }
        if (loginStorage != null && !TextUtils.isEmpty(loginStorage.gooToken)) {
            addQuery(POST_GOO_TOKEN, loginStorage.gooToken);
        }
	}

	@Override
	protected GAPaginationResult<EventList> onProcessSuccessData(JSONObject obj) throws Exception
	{
		// The anonymous subclass only sets getListKey to "event" before parse reads the whole
		// reply object.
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
