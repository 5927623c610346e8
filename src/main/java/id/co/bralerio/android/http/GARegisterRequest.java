/*
 * Registers a new account, either by email and password or by social-media identity, through the
 * base JSON request rather than the authenticated one. The constructor turns each non-empty
 * argument into one form field, hashing the password first, and getHTTPType forces POST. The whole
 * reply is parsed into an AuthReturn.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.aldadex.lib.util.StringHelper;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.AuthReturn;

import org.json.JSONObject;

public class GARegisterRequest extends GAJsonRequest<AuthReturn> {

    private static final String POST_EMAIL = "email";
    private static final String POST_PASSWORD = "password";
    private static final String POST_FIRST_NAME = "first_name";
    private static final String POST_LAST_NAME = "last_name";
    private static final String POST_COUNTRY_CODE_ID = "country_code_id";
    private static final String POST_PHONE_NUMBER = "phone_number";
    private static final String POST_SOCMED_TYPE = "socmed_type";
    private static final String POST_SOCMED_ID = "socmed_id";
    private static final String POST_SOCMED_ACCESS_TOKEN = "socmed_access_token";
    private static final String POST_PICTURE = "picture";

    public GARegisterRequest(Context context, String email, String password, String firstName, String lastName,
            String countryCodeId, String phoneNumber, String socmedType, String socmedId, String socmedAccessToken,
            String picture) {
        // Unlike the other requests, this one takes no Location, since it extends GAJsonRequest
        // directly.
        super(AuthReturn.class, context, context.getResources().getString(R.string.api_path_register));

        // Null and empty arguments are dropped entirely, so an email sign-up can leave all socmed
        // fields out and a social sign-up can leave out the password.
        if (!TextUtils.isEmpty(email)) {
            addQuery(POST_EMAIL, email);
        }

        if (!TextUtils.isEmpty(password)) {
            // The raw password is never added; the field carries StringHelper.md5 of its bytes,
            // encoded with the platform default charset, which is UTF-8 on Android.
            addQuery(POST_PASSWORD, StringHelper.md5(password.getBytes()));
        }

        if (!TextUtils.isEmpty(firstName)) {
            addQuery(POST_FIRST_NAME, firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            addQuery(POST_LAST_NAME, lastName);
        }

        if (!TextUtils.isEmpty(countryCodeId)) {
            addQuery(POST_COUNTRY_CODE_ID, countryCodeId);
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            addQuery(POST_PHONE_NUMBER, phoneNumber);
        }

        if (!TextUtils.isEmpty(socmedType)) {
            addQuery(POST_SOCMED_TYPE, socmedType);
        }

        if (!TextUtils.isEmpty(socmedId)) {
            addQuery(POST_SOCMED_ID, socmedId);
        }

        if (!TextUtils.isEmpty(socmedAccessToken)) {
            addQuery(POST_SOCMED_ACCESS_TOKEN, socmedAccessToken);
        }

        if (!TextUtils.isEmpty(picture)) {
            addQuery(POST_PICTURE, picture);
        }
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected AuthReturn onProcessSuccessData(JSONObject obj) throws Exception {
        AuthReturn result = new AuthReturn();
        // The whole response object, not a nested key, is handed to AuthReturn.parse.
        result.parse(obj);

        return result;
    }
}
