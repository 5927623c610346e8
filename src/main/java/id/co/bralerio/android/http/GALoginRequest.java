/*
 * Builds the POST that signs a user in and turns the reply into an AuthReturn. The constructor
 * takes both the e-mail and password pair and the social media type, id and access token, and adds
 * only the ones that are non-empty, so a caller passes null or empty strings for the way of
 * signing in it does not use. The reply object is handed to AuthReturn.parse.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.aldadex.lib.util.StringHelper;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.AuthReturn;

import org.json.JSONObject;

/**
 * Signs in with e-mail and password (sent as MD5) or with a social media account.
 */
public class GALoginRequest extends GAJsonRequest<AuthReturn> {

    private static final String POST_EMAIL = "email";
    private static final String POST_PASSWORD = "password";
    private static final String POST_SOCMED_TYPE = "socmed_type";
    private static final String POST_SOCMED_ID = "socmed_id";
    private static final String POST_SOCMED_ACCESS_TOKEN = "socmed_access_token";

    public GALoginRequest(Context context, String email, String password, String socmedType, String socmedId,
            String socmedAccessToken) {
        super(AuthReturn.class, context, context.getResources().getString(R.string.api_path_login));

        if (!TextUtils.isEmpty(email)) {
            addQuery(POST_EMAIL, email);
        }

        if (!TextUtils.isEmpty(password)) {
            // Only the MD5 of the password's bytes goes in the form, as 32 lower-case hex
            // characters (see StringHelperTest); the plain password is not added.
            addQuery(POST_PASSWORD, StringHelper.md5(password.getBytes()));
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
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected AuthReturn onProcessSuccessData(JSONObject obj) throws Exception {
        AuthReturn result = new AuthReturn();
        result.parse(obj);

        return result;
    }
}
