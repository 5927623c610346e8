/*
 * Fetches promotions for the given location through GABasicAuthRequest and parses the "promotion"
 * array of the response data into a PromotionList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.PromotionList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAGetPromotionCodeRequest extends GABasicAuthRequest<PromotionList> {
  private static final String KEY_PROMOTION = "promotion" ;

  public GAGetPromotionCodeRequest(Context context, Location location) throws Exception {
    super(  PromotionList.class,  context, context.getResources().getString(R.string.api_path_get_promotion), location);
  }

  @Override
  protected PromotionList onProcessSuccessData(JSONObject jsonObj) throws Exception {
    // A missing or non-array promotion entry makes getJSONArray throw a JSONException rather than
    // return an empty list.
    JSONArray array = jsonObj.getJSONArray(KEY_PROMOTION);
    PromotionList result = new PromotionList();
    result.parse(array);
    return result;
  }

}
