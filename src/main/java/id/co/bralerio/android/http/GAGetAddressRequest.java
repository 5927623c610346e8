/*
 * Sends a location to the get-address endpoint and turns the "province" object inside the response
 * data into a Province.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Province;

import org.json.JSONObject;

public class GAGetAddressRequest extends GABasicLocationRequest<Province> {
  private static final String KEY_PROVINCE = "province" ;

  public GAGetAddressRequest( Context context, Location location) throws Exception {
    super( Province.class, context, context.getResources().getString(R.string.api_path_get_address), location);
  }

  @Override
  protected Province onProcessSuccessData(JSONObject jsonObj) throws Exception {
    // getJSONObject throws a JSONException when province is absent or not an object, which fails
    // the request.
    JSONObject objProvince = jsonObj.getJSONObject(KEY_PROVINCE);

    Province result = new Province();
    result.parse(objProvince);

    return result ;
  }

}
