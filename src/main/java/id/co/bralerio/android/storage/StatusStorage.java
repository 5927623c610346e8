/*
 * Persists a single timestamp, calendarEvent, under its own storage key and uses it to decide
 * whether a calendar event is due for renewal.
 */
package id.co.bralerio.android.storage;

import android.content.Context;

import id.co.bralerio.android.dev.GALog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusStorage extends AddressStorage {

    private static final String FILENAME = "bralerio:storage:status-storage";
    private static final String KEY_CALENDAR_EVENT = "calendar_event";

    public long calendarEvent;

    public StatusStorage(Context context) {
        super(context);
    }

    /**
     * Adds one calendar day to the stored time and returns true only when calendarNew is later;
     * with calendarEvent still 0 the cutoff is one day past the epoch, so any current time renews.
     */
    public boolean isShouldRenewEvent(Calendar calendarNew) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(calendarEvent);
        c.add(Calendar.DATE, 1);
        return calendarNew.getTimeInMillis() > c.getTimeInMillis();
    }

    @Override
    protected String getStorageKey() {
        return FILENAME;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        GALog.d(" on load login storage = " + obj.toString());
        if (!obj.isNull(KEY_CALENDAR_EVENT)) {
            this.calendarEvent = obj.getLong(KEY_CALENDAR_EVENT);
        }
    }


    @Override
    protected JSONObject onSaveData() throws JSONException {
        JSONObject obj = new JSONObject();
        // Written unconditionally, so a value never set saves as 0.
        obj.put(KEY_CALENDAR_EVENT, this.calendarEvent);

        return obj;
    }
}
