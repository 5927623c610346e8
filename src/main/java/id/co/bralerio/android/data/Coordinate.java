/*
 * Carries a latitude and a longitude that are read from and written to JSON. Location nests it
 * under its coordinate key and copies it to and from the latitude and longitude columns of its
 * database row.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Latitude and longitude of a Location, under the keys lat and lon.
 */
public class Coordinate implements Parseable {
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";

    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                // A missing or null key keeps the current value, which is 0.0 for a fresh object.
                if (!obj.isNull(KEY_LAT)) {
                    setLat(obj.getDouble(KEY_LAT));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_LON)) {
                    setLon(obj.getDouble(KEY_LON));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put rejects NaN and infinite doubles with a JSONException, and the catch
            // then leaves that key and any key after it out of the output.
            obj.put(KEY_LAT, lat);
            obj.put(KEY_LON, lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
