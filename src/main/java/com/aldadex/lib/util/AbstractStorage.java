package com.aldadex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one JSON object in SharedPreferences under getStorageKey(). The constructor loads it into
 * the subclass through onParseData; save() writes what onSaveData returns, clear() removes it.
 */
public abstract class AbstractStorage {
	private static final String PREFERENCES = "com.aldadex.lib.storage";

	private SharedPreferences preferences;

	public AbstractStorage(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String json = preferences.getString(getStorageKey(), null);
		if (json != null) {
			try {
				onParseData(new JSONObject(json));
			} catch (JSONException e) {
				Log.e("storage", "can't parse storage " + getStorageKey(), e);
			}
		}
	}

	protected abstract String getStorageKey();

	protected abstract void onParseData(JSONObject obj) throws JSONException;

	protected abstract JSONObject onSaveData() throws JSONException;

	/**
	 * False when onSaveData fails or has nothing (null) to store.
	 */
	public boolean save() {
		try {
			JSONObject obj = onSaveData();
			if (obj == null)
				return false;
			return preferences.edit().putString(getStorageKey(), obj.toString()).commit();
		} catch (JSONException e) {
			Log.e("storage", "can't save storage " + getStorageKey(), e);
			return false;
		}
	}

	public boolean clear() {
		return preferences.edit().remove(getStorageKey()).commit();
	}
}
