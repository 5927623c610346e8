package com.aldadex.lib.http;

import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Request of the B family: a URL with query and header pairs kept as Object[]{name, value}.
 * BHTTPConnectionHelper sends it and the reply bytes go to onProcessData.
 */
public abstract class BBaseRequest<DATA> extends SpiceRequest<DATA> {
	private String url;
	private List<Object[]> queries = new ArrayList<Object[]>();
	private List<Object[]> headers = new ArrayList<Object[]>();

	public BBaseRequest(Class<DATA> clazz, String url) {
		super(clazz);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public List<Object[]> getQueries() {
		return queries;
	}

	public List<Object[]> getHeaders() {
		return headers;
	}

	public void addQuery(String name, String value) {
		queries.add(new Object[] {name, value});
	}

	@Override
	public DATA loadDataFromNetwork() throws Exception {
		return onProcessData(BHTTPConnectionHelper.connect(this, null));
	}

	protected abstract DATA onProcessData(byte[] data) throws Exception;
}
