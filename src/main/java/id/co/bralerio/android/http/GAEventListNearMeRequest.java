/*
 * Builds the request for the events-near-me endpoint. The constructor turns the page, sort, region
 * and location arguments into query pairs, and onProcessSuccessData wraps the data object in a
 * paginated EventList result. Optional arguments that are null or empty are left out, except page,
 * which falls back to "1". Stored login details are sent when present, but unlike
 * GAJSONAuthRequest, their absence does not stop the request.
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

public class GAEventListNearMeRequest extends GABasicLocationRequest<GAPaginationResult<EventList>> {
  private final static String POST_PAGE = "page" ;
  private final static String POST_SORT_BY = "sort_by" ;
  private final static String POST_SORT = "sort" ;
  private final static String POST_PROVINCE_ID = "province_id" ;
  private final static String POST_CITY_ID = "city_id" ;
  private final static String KEY_EVENT = "event" ;
  private final static String POST_USER_ID = "user_id" ;
  private final static String POST_GOO_TOKEN = "goo_token" ;

  public GAEventListNearMeRequest(Context context,
                                  String page,
                                  String sortBy, String sort, String provinceId,
                                  String cityId,
                                  Location location) throws Exception {
    super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_event_near_me), location);
    // Both branches add a page, so the server always gets one; e.g. a null page sends page=1.
    if (!TextUtils.isEmpty(page)) {
      this.addQuery(POST_PAGE, page);
    }

    else {
      this.addQuery(POST_PAGE, "1");
    }

    if (!TextUtils.isEmpty(sortBy)) {
      this.addQuery(POST_SORT_BY, sortBy);
    }
    if (!TextUtils.isEmpty(sort)) {
      this.addQuery(POST_SORT, sort);
    }

    if (!TextUtils.isEmpty(provinceId)) {
      this.addQuery(POST_PROVINCE_ID, provinceId);
    }

    if (!TextUtils.isEmpty(cityId)) {
      this.addQuery(POST_CITY_ID, cityId);
    }

    // User id and goo_token are each added only when stored, so a logged-out user still gets a
    // request, just without them.
    LoginStorage storage = new LoginStorage(context);
    if (storage != null && storage.user != null && storage.user.getUserId() != null) {
      this.addQuery(POST_USER_ID, storage.user.getUserId());
    }

    if (storage != null && storage.gooToken != null && !TextUtils.isEmpty(storage.gooToken) ) {
      this.addQuery(POST_GOO_TOKEN, storage.gooToken);
    }
  }

  @Override
  protected GAPaginationResult<EventList> onProcessSuccessData(JSONObject jsonObj) throws Exception {
    // The anonymous subclass supplies "event" as its list key before parse reads jsonObj.
    GAPaginationResult<EventList> result = new GAPaginationResult<EventList>(EventList.class) {
      @Override
      protected String getListKey() {
        return KEY_EVENT;
      }
    } ;

    result.parse(jsonObj);
    return result;
  }
}
