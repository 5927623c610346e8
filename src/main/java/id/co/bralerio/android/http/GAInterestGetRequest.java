/*
 * Fetches the interest list through GABasicAuthRequest with a location and parses the "interest"
 * array of the response data into an InterestList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.InterestList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAInterestGetRequest extends GABasicAuthRequest<InterestList> {
  private static final String KEY_INTEREST  = "interest" ;

   public GAInterestGetRequest(Context context, Location location) throws Exception {
     super(  InterestList.class,  context, context.getResources().getString(R.string.api_path_get_interest), location);
  }

  @Override
  protected InterestList onProcessSuccessData(JSONObject jsonObj) throws Exception {
     // getJSONArray throws a JSONException when interest is missing, so an absent list fails the
     // request instead of yielding an empty one.
     JSONArray array = jsonObj.getJSONArray(KEY_INTEREST);
     InterestList result = new InterestList();
     result.parse(array);
     return result;
  }

}
