/*
 * Updates the logged-in user's own profile. Each non-empty text field is added as a parameter, an
 * optional picture goes as a multipart file, and the server's updated "user" object is parsed into
 * a User. The base constructors add the location and login parameters first, so a missing location
 * or a logged-out user fails before any field here is read.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.User;

import java.io.File;

import org.json.JSONObject;

public class GAEditProfileRequest extends GABasicAuthRequest<User> {

    private static final String KEY_USER = "user";

    private static final String POST_FIRST_NAME = "first_name";
    private static final String POST_LAST_NAME = "last_name";
    private static final String POST_COUNTRY_CODE_ID = "country_code_id";
    private static final String POST_BIRTHDATE = "birthdate";
    private static final String POST_EMAIL = "email";
    private static final String POST_GENDER = "gender";
    private static final String POST_PHONE_NUMBER = "phone_number";
    private static final String POST_PICTURE = "picture";

    public GAEditProfileRequest(Context context, String firstName, String lastName, String birthdate, String email, String gender, String countryCodeId, String phoneNumber, File picture, Location currentLocation) throws Exception {
        super(User.class, context, context.getResources().getString(R.string.api_path_edit_profile), currentLocation);

        // Null and empty strings are both skipped, so a caller changes only the fields it passes;
        // sending "" leaves a field out just as null does.
        if (!TextUtils.isEmpty(firstName)) {
            addQuery(POST_FIRST_NAME, firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            addQuery(POST_LAST_NAME, lastName);
        }

        if (!TextUtils.isEmpty(countryCodeId)) {
            addQuery(POST_COUNTRY_CODE_ID, countryCodeId);
        }

        if (!TextUtils.isEmpty(birthdate)) {
            addQuery(POST_BIRTHDATE, birthdate);
        }

        if (!TextUtils.isEmpty(email))
        {
            addQuery(POST_EMAIL, email);
        }

        if (!TextUtils.isEmpty(gender))
        {
            addQuery(POST_GENDER, gender);
        }

        if (!TextUtils.isEmpty(phoneNumber))
        {
            addQuery(POST_PHONE_NUMBER, phoneNumber);
        }

        // A null picture sends no file part.
        if (picture != null) {
            addMultiPartFile(POST_PICTURE, picture);
        }

    }

    @Override
    protected User onProcessSuccessData(JSONObject obj) throws Exception
    {
        // The reply must hold a "user" object; getJSONObject throws otherwise.
        JSONObject objUser = obj.getJSONObject(KEY_USER);
        User result = new User();
        result.parse(objUser);
        return result;
    }
}
