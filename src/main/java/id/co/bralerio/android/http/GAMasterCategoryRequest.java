/*
 * Fetches the master category list without login or location and parses the "category" array from
 * the response data into a CategoryList.
 */
package id.co.bralerio.android.http;

import android.content.Context;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CategoryList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAMasterCategoryRequest extends GAJsonRequest<CategoryList> {

  private static final String KEY_CATEGORY = "category" ;

  public GAMasterCategoryRequest(Context context) {
    super( CategoryList.class,  context, context.getResources().getString(R.string.api_path_master_category));
  }

  @Override
  protected CategoryList onProcessSuccessData(JSONObject jsonObj) throws Exception {
    JSONArray array = jsonObj.getJSONArray(KEY_CATEGORY);
    CategoryList result = new CategoryList();
    result.parse(array);
    return result;
  }

  /**
   * Replaces the inherited cache-control value for this request; GAMasterCityRequest returns the
   * same string.
   */
  @Override
  public String getCacheControl() {
    return "max-age:86400, no-transform" ;
  }
}
