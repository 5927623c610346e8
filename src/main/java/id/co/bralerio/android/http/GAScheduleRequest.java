/*
 * Builds an authenticated request for the schedule endpoint, whose path comes from a string
 * resource, optionally limited to one event, and turns the "available_schedule" array of the reply
 * into a ScheduleList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.ScheduleList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAScheduleRequest extends GABasicAuthRequest<ScheduleList> {

	private static final String KEY_SCHEDULE = "available_schedule";

	private static final String POST_EVENT_ID = "event_id";

	public GAScheduleRequest(Context context, String eventId,
			Location currentLocation) throws Exception {
		super(ScheduleList.class, context, context.getResources().getString(
				R.string.api_path_schedule), currentLocation);
		// A null or empty event id sends no event_id query at all, rather than an empty value.
		if (!TextUtils.isEmpty(eventId))
			addQuery(POST_EVENT_ID, eventId);
	}

	@Override
	protected ScheduleList onProcessSuccessData(JSONObject obj)
			throws Exception {
		ScheduleList result = null;
		// Returns null when the key is absent or JSON null, so callers must allow for a missing
		// list.
		if (!obj.isNull(KEY_SCHEDULE)) {
			JSONArray array = obj.getJSONArray(KEY_SCHEDULE);
			result = new ScheduleList();
			result.parse(array);
		}
		return result;
	}

}
