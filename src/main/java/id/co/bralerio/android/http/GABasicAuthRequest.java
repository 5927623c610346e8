/*
 * Base for requests that need a logged-in user. After the location base constructor has added the
 * coordinates, it reads the stored login and appends the user id and token, or throws
 * GAUserNotFoundException when storage reports no login.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.storage.LoginStorage;

public abstract class GABasicAuthRequest<DATA> extends GABasicLocationRequest<DATA> {

    private static final String POST_GOO_TOKEN = "goo_token";
    private static final String POST_USER_ID = "user_id";

    protected GABasicAuthRequest(Class clazz, Context context, String apiPath, Location currentLocation) throws Exception
    {
        super(clazz, context, apiPath, currentLocation);

        LoginStorage storage = new LoginStorage(context);

        if (!storage.isUserLogin())
        {
            throw new GAUserNotFoundException("User is either not login or token is expired");
        }

        // Reached only after the login check passes, so both values come from the same stored
        // login.
        addQuery(POST_USER_ID, storage.user.getUserId());
        addQuery(POST_GOO_TOKEN, storage.gooToken);

    }

}
