/*
 * Base for storages that keep one timestamp under a key each subclass chooses; subclasses also
 * supply loadIntoServer.
 */
package id.co.bralerio.android.storage;

import android.content.Context;

import com.aldadex.lib.util.AbstractStorage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GACachedStorage extends AbstractStorage{
    protected Context context;

    public abstract String getKey();

    protected long savedTimestamp;
    public abstract void loadIntoServer();
    public GACachedStorage(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        // getKey() is called on each load and on each save, so it must return the same key both
        // times.
        if (!obj.isNull(getKey())) {
            this.savedTimestamp = obj.getLong(getKey());
        }

    }

    @Override
    protected JSONObject onSaveData() throws JSONException {
        // A negative timestamp makes this return null instead of an object, while the default 0 is
        // still written.
        if(savedTimestamp>=0) {
            JSONObject obj = new JSONObject();
            obj.put(getKey(),savedTimestamp);
            return obj;
        }
        return null;
    }
}
