/*
 * Fetches one page of cities, optionally for a single province, and wraps the data object in a
 * paginated CityList result whose list key is "city". Like GAMasterCategoryRequest, it overrides
 * getCacheControl with the same value.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CityList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAMasterCityRequest extends GABasicLocationRequest<GAPaginationResult<CityList>> {
  private final static String POST_PAGE = "page" ;
  private final static String POST_PROVINCE_ID = "province_id" ;
  private final static String KEY_CITY = "city" ;

  public GAMasterCityRequest(Context context,
                             String provinceId,
                             String page,
                             Location location) throws Exception {
    // The location is handed to GABasicLocationRequest, so the constructor can throw whatever that
    // constructor throws.
    super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_master_city), location);
    // A null or empty provinceId is left out, so no province filter is sent.
    if (!TextUtils.isEmpty(provinceId)) {
      this.addQuery(POST_PROVINCE_ID, provinceId);
    }

    // A null or empty page sends page=1, so the first page is requested by default.
    if (!TextUtils.isEmpty(page)) {
      this.addQuery(POST_PAGE, page);
    } else {
      this.addQuery(POST_PAGE, "1");
    }

  }

  @Override
  protected GAPaginationResult<CityList> onProcessSuccessData(JSONObject jsonObj) throws Exception {
    // The anonymous subclass gives "city" as its list key before parse reads jsonObj.
    GAPaginationResult<CityList> result = new GAPaginationResult<CityList>(CityList.class) {
      @Override
      protected String getListKey() {
        return KEY_CITY;
      }
    } ;

    result.parse(jsonObj);
    return result;
  }

  @Override
  public String getCacheControl() {
    return "max-age:86400, no-transform" ;
  }
}
