/*
 * Sends an email to the forgot-password endpoint by POST and returns the url string from the
 * response. It throws GAExistFalseException with a localized message when the response's exist
 * flag is false.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.text.TextUtils;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAForgotPasswordRequest extends GAJsonRequest<String> {
  private static final String KEY_URL = "url" ;
  private static final String KEY_EXIST = "exist" ;
  private static final String POST_EMAIL = "email" ;

  public GAForgotPasswordRequest(Context context,  String email) {
    super(String.class, context, context.getResources().getString(R.string.api_path_forgot_password));
    if (!TextUtils.isEmpty(email)) {
      this.addQuery(POST_EMAIL, email);
    }
  }

  @Override
  public String getHTTPType() {
    return "POST" ;
  }

  @Override
  protected String onProcessSuccessData(JSONObject jsonObj) throws Exception {
    // getBoolean throws a JSONException if exist is missing, so a response without the flag fails
    // instead of passing.
    boolean exist = jsonObj.getBoolean(KEY_EXIST);

    if (!exist) {
      throw new GAExistFalseException(getContext().getResources().getString(R.string.email_not_exist));
    }

    return jsonObj.getString(KEY_URL);
  }
}
