/*
 * Sends the current and new password, each hashed with StringHelper.md5, as a POST to the
 * change-password endpoint for the logged-in user. It then turns the "changed" field of the reply
 * into a result or an exception.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.aldadex.lib.util.StringHelper;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAChangePasswordRequest extends GABasicAuthRequest<Boolean> {

    private static final String KEY_CHANGED = "changed";
    private static final String POST_CURRENT_PASSWORD = "current_password";
    private static final String POST_NEW_PASSWORD = "new_password";

    public GAChangePasswordRequest(Context context, String currentPassword, String newPassword, Location currentLocation) throws Exception
    {
        super(Boolean.class, context, context.getResources().getString(R.string.api_path_change_password), currentLocation);

        // A null or empty password is left out rather than hashed; getBytes uses the platform
        // default charset.
        if (!TextUtils.isEmpty(currentPassword))
        {
            addQuery(POST_CURRENT_PASSWORD, StringHelper.md5(currentPassword.getBytes()));
        }

        if (!TextUtils.isEmpty(newPassword))
        {
            addQuery(POST_NEW_PASSWORD, StringHelper.md5(newPassword.getBytes()));
        }
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception
    {
        Boolean changed = false;

        // Only a Boolean "changed" counts: true returns true, false throws
        // GAPasswordNotMatchException, and any other value type falls through to false. A missing
        // key makes get throw a JSONException.
        if (obj.get(KEY_CHANGED) instanceof Boolean) {
            if (!obj.getBoolean(KEY_CHANGED)) {
                throw new GAPasswordNotMatchException(obj.getString(KEY_CHANGED));
            }
            changed = true;
        }

        return changed;
    }
}
