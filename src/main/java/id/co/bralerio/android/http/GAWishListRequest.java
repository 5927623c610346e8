/*
 * Fetches one page of the wish list with an authenticated request and returns a GAPaginationResult
 * whose items are read from the "event" key into an EventList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAWishListRequest extends
		GABasicAuthRequest<GAPaginationResult<EventList>> {
	private static final String KEY_EVENT = "event";

	private static final String POST_PAGE = "page";

	public GAWishListRequest(Context context, String page,
			Location currentLocation) throws Exception {
		super(GAPaginationResult.class, context, context.getResources()
				.getString(R.string.api_path_wishlist), currentLocation);

		// A null or empty page falls back to "1", so the first page is requested by default.
		if (!TextUtils.isEmpty(page)) {
			addQuery(POST_PAGE, page);
		} else {
			addQuery(POST_PAGE, "1");
		}
	}

	@Override
	protected GAPaginationResult<EventList> onProcessSuccessData(JSONObject obj)
			throws Exception {
		// An anonymous subclass supplies "event" as the list key that parse reads the items from.
		GAPaginationResult<EventList> result = new GAPaginationResult<EventList>(
				EventList.class) {

			@Override
			protected String getListKey() {
				return KEY_EVENT;
			}
		};

		result.parse(obj);
		return result;
	}
}
