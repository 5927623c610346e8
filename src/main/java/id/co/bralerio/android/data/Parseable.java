package id.co.bralerio.android.data;

import org.json.JSONObject;

/**
 * A data object filled from server JSON. Implementations catch JSONException themselves and write
 * the same keys back in toString.
 */
public interface Parseable {
    void parse(JSONObject obj);
}
