/*
 * Persists the chosen province and city as one JSON object under a fixed storage key, through
 * AbstractStorage's parse and save hooks. Each model is written as the JSON text its toString
 * returns and is read back with its own parse method.
 */
package id.co.bralerio.android.storage;

import android.content.Context;

import com.aldadex.lib.util.AbstractStorage;

import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.dev.GALog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressStorage extends AbstractStorage {
    private static final String FILENAME = "bralerio:storage:address";
    public Province province;
    public City city;
    private static final String KEY_PROVINCE="province";
    private static final String KEY_CITY="city";
    public AddressStorage(Context context) {
        super(context);
    }

    @Override
    protected String getStorageKey() {
        return FILENAME;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        GALog.d("on load address storage = "+ obj.toString());
        // A missing or null key leaves the field as it was, so a save that lacked one part does
        // not clear a value already loaded.
        if (!obj.isNull(KEY_PROVINCE)) {
            JSONObject pobj = obj.getJSONObject(KEY_PROVINCE);
            this.province = new Province();
            this.province.parse(pobj);
        }
        if (!obj.isNull(KEY_CITY)){
            JSONObject cobj = obj.getJSONObject(KEY_CITY);
            this.city = new City();
            this.city.parse(cobj);
        }
    }

    @Override
    protected JSONObject onSaveData() throws JSONException {
        JSONObject obj = new JSONObject();
        if(province!=null){
            // province.toString() must yield JSON object text; otherwise the JSONObject
            // constructor throws JSONException and the save fails.
            obj.put(KEY_PROVINCE, new JSONObject(province.toString()));
        }
        if(city!=null){
            obj.put(KEY_CITY, new JSONObject(city.toString()));
        }
        return obj;
    }
}
