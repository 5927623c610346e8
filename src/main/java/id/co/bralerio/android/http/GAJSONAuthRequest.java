/*
 * Base for requests that need a logged-in user and a location. After GAJsonRequest adds the common
 * queries, the constructor adds user_id, goo_token, lat and lon. It throws GAUserNotFoundException
 * when LoginStorage reports no login, and GALocationNotFoundException when location is null. The
 * login check runs first, so a logged-out user without a location gets the login error.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.storage.LoginStorage;

public abstract class GAJSONAuthRequest<DATA> extends GAJsonRequest<DATA> {
  private static final String POST_USER_ID = "user_id" ;
  private static final String POST_GOO_TOKEN = "goo_token" ;
  private static final String POST_LAT = "lat" ;
  private static final String POST_LON = "lon" ;

  protected GAJSONAuthRequest(Class clazz, Context context, String apiPath, Location location) throws Exception {
    super(clazz, context, apiPath);
    LoginStorage storage = new LoginStorage(context);
    if (!storage.isUserLogin()) {
      // throw Login Exception
      throw new GAUserNotFoundException("User is either not login or token is expired");
    }

    addQuery(POST_USER_ID, storage.user.getUserId());
    addQuery(POST_GOO_TOKEN, storage.gooToken);

    if (location != null) {
      addQuery(POST_LAT, String.valueOf(location.getLatitude()));
      addQuery(POST_LON, String.valueOf(location.getLongitude()));
    } else {
      throw new GALocationNotFoundException("Your current location not found, please check your gps setting mode");
    }
  }
}
