/*
 * Describes a place: its street address, district, city, province, country, distance and
 * coordinate, read from server JSON and written back as indented JSON. City, Province and
 * Coordinate are nested objects that their own parse methods read, and toString nests their JSON
 * in turn. The GAAddress row keeps only part of this: province and city as their JSON text and the
 * coordinate as two columns. So copyTo followed by copyFrom restores those three and nothing else.
 */
package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own location (not android.location.Location): street address, kecamatan (district),
 * city, province, country name, coordinate and the distance in metres from the user. Its
 * GAAddress row keeps province and city as JSON text and the coordinate.
 */
public class Location implements Parseable, DAODataBridge<GAAddress> {
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_KECAMATAN = "kecamatan";
    private static final String KEY_CITY = "city";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_COORDINATE = "coordinate";

    private String address;
    private String kecamatan;
    private City city;
    private Province province;
    private String country;
    private double distance;
    private Coordinate coordinate;

    public String getAddress() {
        return address;
    }

    public String getKecamatan() {
        return kecamatan;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Province getProvince() {
        return province;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getDistance() {
        return distance;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public void parse(JSONObject obj) {
        // Every key is read in its own try, so a malformed nested object is logged while later
        // keys are still read.
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ADDRESS)) {
                    address = obj.getString(KEY_ADDRESS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_KECAMATAN)) {
                    kecamatan = obj.getString(KEY_KECAMATAN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_CITY)) {
                    // The City is assigned before getJSONObject runs, so a city value that is not
                    // an object leaves an unfilled City in the field instead of null.
                    city = new City();
                    city.parse(obj.getJSONObject(KEY_CITY));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PROVINCE)) {
                    province = new Province();
                    province.parse(obj.getJSONObject(KEY_PROVINCE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY)) {
                    country = obj.getString(KEY_COUNTRY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // distance is a primitive, so an absent or null key leaves it at 0.0.
                if (!obj.isNull(KEY_DISTANCE)) {
                    distance = obj.getDouble(KEY_DISTANCE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COORDINATE)) {
                    coordinate = new Coordinate();
                    coordinate.parse(obj.getJSONObject(KEY_COORDINATE));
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
            obj.put(KEY_ADDRESS, address != null ? address : JSONObject.NULL);
            obj.put(KEY_KECAMATAN, kecamatan != null ? kecamatan : JSONObject.NULL);
            // Nested objects are left out when null rather than written as JSON null. parse treats
            // an absent key the same as null, so the round trip still yields null.
            if (city != null)
                obj.put(KEY_CITY, new JSONObject(city.toString()));
            if (province != null)
                obj.put(KEY_PROVINCE, new JSONObject(province.toString()));
            obj.put(KEY_COUNTRY, country != null ? country : JSONObject.NULL);
            // distance is always written, as 0.0 when none was read.
            obj.put(KEY_DISTANCE, distance);
            if (coordinate != null)
                obj.put(KEY_COORDINATE, new JSONObject(coordinate.toString()));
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

    @Override
    public void copyFrom(GAAddress raw) {
        try {
            // The row's province and city columns hold the JSON text that copyTo wrote from
            // toString, so they are parsed back the same way as server JSON. Both share one try,
            // so if the province text fails to parse, the city is not read either.
            if (raw.getProvince() != null) {
                province = new Province();
                province.parse(new JSONObject(raw.getProvince()));
            }
            if (raw.getCity() != null) {
                city = new City();
                city.parse(new JSONObject(raw.getCity()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Latitude and longitude are nullable columns. A coordinate is built only when both are
        // set; otherwise the field keeps its earlier value.
        if (raw.getLatitude() != null && raw.getLongitude() != null) {
            coordinate = new Coordinate();
            coordinate.setLat(raw.getLatitude());
            coordinate.setLon(raw.getLongitude());
        }
    }

    @Override
    public void copyTo(GAAddress raw, DaoSession session, Object... args) {
        // A null province or city clears its column, but a null coordinate leaves the latitude and
        // longitude columns holding whatever they had before.
        raw.setProvince(province != null ? province.toString() : null);
        raw.setCity(city != null ? city.toString() : null);
        if (coordinate != null) {
            raw.setLatitude(coordinate.getLat());
            raw.setLongitude(coordinate.getLon());
        }
    }
}
