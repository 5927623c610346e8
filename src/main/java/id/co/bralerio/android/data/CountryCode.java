/*
 * Represents one country of the master list. parse reads it from server JSON, toString turns it
 * back into indented JSON, and copyFrom and copyTo move it to and from its GACountryCode database
 * row. The JSON keys, the row columns and the fields match one to one, so a country read from the
 * server, stored and loaded again keeps all five values. The image URL has no getter and is
 * carried only through the JSON and the row.
 */
package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GACountryCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country of the master list: id, ISO code (e.g. "ID"), name, dialling prefix (e.g. "+62") and
 * flag image URL.
 */
public class CountryCode implements Parseable, DAODataBridge<GACountryCode> {
    private static final String KEY_ID = "id";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_NUMBER = "country_number";
    private static final String KEY_COUNTRY_IMAGE = "country_image";

    private String id;
    private String countryCode;
    private String countryName;
    private String countryNumber;
    private String countryImage;

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    @Override
    public void parse(JSONObject obj) {
        // Each field is filled on its own, and a key that is absent or null leaves its field
        // unchanged, so calling parse on an object already loaded from the row updates only the
        // keys present.
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ID)) {
                    id = obj.getString(KEY_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY_CODE)) {
                    countryCode = obj.getString(KEY_COUNTRY_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY_NAME)) {
                    countryName = obj.getString(KEY_COUNTRY_NAME);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY_NUMBER)) {
                    countryNumber = obj.getString(KEY_COUNTRY_NUMBER);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUNTRY_IMAGE)) {
                    countryImage = obj.getString(KEY_COUNTRY_IMAGE);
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
            // Each null field is written as JSON null, so all five keys are always present.
            obj.put(KEY_ID, id != null ? id : JSONObject.NULL);
            obj.put(KEY_COUNTRY_CODE, countryCode != null ? countryCode : JSONObject.NULL);
            obj.put(KEY_COUNTRY_NAME, countryName != null ? countryName : JSONObject.NULL);
            obj.put(KEY_COUNTRY_NUMBER, countryNumber != null ? countryNumber : JSONObject.NULL);
            obj.put(KEY_COUNTRY_IMAGE, countryImage != null ? countryImage : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            // The text uses three-space indentation and is still parseable JSON.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    @Override
    public void copyFrom(GACountryCode raw) {
        // raw must not be null. Every column is copied as it is, nulls included, and replaces
        // whatever parse had set.
        this.id = raw.getId();
        this.countryCode = raw.getCountryCode();
        this.countryName = raw.getCountryName();
        this.countryNumber = raw.getCountryNumber();
        this.countryImage = raw.getCountryImage();
    }

    @Override
    public void copyTo(GACountryCode raw, DaoSession session, Object... args) {
        // session and args are not used, because a country row needs nothing beyond its own five
        // fields.
        raw.setId(id);
        raw.setCountryCode(countryCode);
        raw.setCountryName(countryName);
        raw.setCountryNumber(countryNumber);
        raw.setCountryImage(countryImage);
    }
}
