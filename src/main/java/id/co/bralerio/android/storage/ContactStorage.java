/*
 * Persists a single Contact as JSON under a fixed storage key, saving it from its toString text
 * and restoring it through Contact.parse.
 */
package id.co.bralerio.android.storage;

import android.content.Context;

import com.aldadex.lib.util.AbstractStorage;

import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.dev.GALog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactStorage extends AbstractStorage {
    private static final String KEY_CONTACT ="contact" ;
    private static final String FILENAME = "bralerio:storage:contact";
    public Contact contact;
    public ContactStorage(Context context) {
        super(context);
    }

    @Override
    protected String getStorageKey() {
        return FILENAME;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        GALog.d("on load contact storage = "+ obj.toString());
        // Only a present, non-null entry replaces contact; otherwise the current value stays.
        if (!obj.isNull(KEY_CONTACT)) {
            JSONObject pobj = obj.getJSONObject(KEY_CONTACT);
            this.contact = new Contact();
            this.contact.parse(pobj);
        }
    }

    @Override
    protected JSONObject onSaveData() throws JSONException {
        JSONObject obj = new JSONObject();
        // A null contact is left out, so the saved object is empty and a later load leaves contact
        // unchanged.
        if(contact!=null){
            obj.put(KEY_CONTACT, new JSONObject(contact.toString()));
        }
        return obj;
    }
}
