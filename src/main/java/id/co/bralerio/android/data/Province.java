/*
 * Represents one province. parse reads it from server JSON, toString writes it back as indented
 * JSON, and copyFrom and copyTo move it to and from its GAProvince row. Location keeps a Province
 * and stores its toString text in its own row, so that text must stay readable by parse.
 */
package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAProvince;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province of the location hierarchy (id and name). Its row also keeps the id of the country it
 * was loaded for, passed to copyTo as args[0].
 */
public class Province implements Parseable, DAODataBridge<GAProvince> {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ID)) {
                    id = obj.getString(KEY_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_NAME)) {
                    name = obj.getString(KEY_NAME);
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
            obj.put(KEY_ID, id != null ? id : JSONObject.NULL);
            obj.put(KEY_NAME, name != null ? name : JSONObject.NULL);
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
    public void copyFrom(GAProvince raw) {
        // raw must not be null. The id and name replace the fields as they are, nulls included.
        this.id = raw.getId();
        this.name = raw.getName();
    }

    @Override
    public void copyTo(GAProvince raw, DaoSession session, Object... args) {
        raw.setId(id);
        raw.setName(name);
        // args[0] is cast to String and must be one; otherwise a ClassCastException is thrown
        // after the id and name are already set. With no args, the row's country id is left
        // unchanged.
        if (args != null && args.length > 0) {
            raw.setCountryId((String) args[0]);
        }
    }
}
