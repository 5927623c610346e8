/*
 * Loads one event's details with the location parameters and, when a login is stored, the user id
 * and token. Because it does not extend the auth base, logged-out users can call it too. The
 * "event" object of the reply is parsed into an Event.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.widget.ListView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.storage.LoginStorage;

import org.json.JSONObject;

public class GAEventDetailRequest extends GABasicLocationRequest<Event> {

	private static final String KEY_EVENT = "event";
	private static final String POST_EVENT_ID = "event_id";

    private static final String POST_USER_ID = "user_id";
    private static final String POST_GOO_TOKEN = "goo_token";

	public GAEventDetailRequest(Context context, String eventId, Location currentLocation) throws Exception
	{
        super(ListView.class, context, context.getResources().getString(R.string.api_path_event_detail), currentLocation);

		if (!TextUtils.isEmpty(eventId))
		{
			addQuery(POST_EVENT_ID, eventId);
		}

        LoginStorage loginStorage = new LoginStorage(context);
        // The user id is sent whenever it is non-null, even if it is empty, while the token is
        // sent only when it is non-empty. Either one can be sent without the other.
        if (loginStorage != null && loginStorage.user != null && loginStorage.user.getUserId() != null) {
            addQuery(POST_USER_ID, loginStorage.user.getUserId());
        }
        if (loginStorage != null && loginStorage.gooToken != null && !TextUtils.isEmpty(loginStorage.gooToken)) {
            addQuery(POST_GOO_TOKEN, loginStorage.gooToken);
        }

	}

	@Override
	protected Event onProcessSuccessData(JSONObject obj) throws Exception
	{
		Event result = new Event();
		result.parse(obj.getJSONObject(KEY_EVENT));
		return result;
	}

}
