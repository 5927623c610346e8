/*
 * Asks the delete-child endpoint to remove the child with the given id for the logged-in user,
 * then parses the returned "user" object into a User.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.User;

import org.json.JSONObject;

public class GAChildDeleteRequest extends GABasicAuthRequest<User> {

    private static final String KEY_USER = "user";

    private static final String POST_ID = "id";

    public GAChildDeleteRequest(Context context, String id, Location currentLocation) throws Exception
    {
        super(User.class, context, context.getResources().getString(R.string.api_path_delete_child), currentLocation);


        // A null or empty id is simply not sent, so the request still goes out with only the login
        // and location parameters.
        if (!TextUtils.isEmpty(id)) {
            addQuery(POST_ID, id);
        }

    }

    @Override
    protected User onProcessSuccessData(JSONObject obj) throws Exception {
        JSONObject objUser = obj.getJSONObject(KEY_USER);
        User result = new User();
        result.parse(objUser);
        return result;
    }
}
