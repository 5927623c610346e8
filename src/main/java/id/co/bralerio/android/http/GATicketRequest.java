/*
 * Requests the ticket list for an event and schedule through an authenticated call to the ticket
 * endpoint and turns the reply's "tickets" array into a TicketList.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.TicketList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GATicketRequest extends GABasicAuthRequest<TicketList> {

	private static final String KEY_TICKETS = "tickets";

	private static final String POST_EVENT_ID = "event_id";
	private static final String POST_SCHEDULE = "schedule";

	public GATicketRequest(Context context, String eventId, String schedule,
			Location currentLocation) throws Exception {
		super(TicketList.class, context, context.getResources().getString(
				R.string.api_path_ticket), currentLocation);
		// Each filter is optional: a null or empty eventId or schedule leaves that query out
		// entirely, so the server sees no key rather than an empty value.
		if (!TextUtils.isEmpty(eventId))
			addQuery(POST_EVENT_ID, eventId);

		if (!TextUtils.isEmpty(schedule))
			addQuery(POST_SCHEDULE, schedule);
	}

	@Override
	protected TicketList onProcessSuccessData(JSONObject obj) throws Exception {
		TicketList result = null;
		// Returns null when tickets is absent or JSON null.
		if (!obj.isNull(KEY_TICKETS)) {
			JSONArray array = obj.getJSONArray(KEY_TICKETS);
			result = new TicketList();
			result.parse(array);
		}
		return result;
	}

}
