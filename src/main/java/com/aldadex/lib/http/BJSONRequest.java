package com.aldadex.lib.http;

import org.json.JSONObject;

/**
 * B-family request whose body goes out as JSON. With no prebuilt object the String pairs of the
 * query list become the JSON object.
 */
public abstract class BJSONRequest<DATA> extends BBaseRequest<DATA> {

	public BJSONRequest(Class<DATA> clazz, String url) {
		super(clazz, url);
	}

	public JSONObject getJSON() {
		return null;
	}
}
