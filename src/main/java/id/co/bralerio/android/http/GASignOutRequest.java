/*
 * Signs the user out through an authenticated request to the sign-out endpoint and reports the
 * reply's verdict as a Boolean.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GASignOutRequest extends GABasicAuthRequest<Boolean> {

	private static final String KEY_STATUS = "status";
	private static final String KEY_SUCCESS = "success";

	public GASignOutRequest(Context context, Location currentLocation)
			throws Exception {
		super(Boolean.class, context, context.getResources().getString(
				R.string.api_path_sign_out), currentLocation);
	}

	@Override
	protected Boolean onProcessSuccessData(JSONObject obj) throws Exception {
		// getJSONObject and getBoolean throw JSONException when status or success is missing, so a
		// malformed body fails instead of yielding false.
		JSONObject objStatus = obj.getJSONObject(KEY_STATUS);
		return objStatus.getBoolean(KEY_SUCCESS);
	}

}
