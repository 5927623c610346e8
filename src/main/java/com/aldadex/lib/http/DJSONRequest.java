package com.aldadex.lib.http;

import android.util.Log;

import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;

/**
 * Request of the D family: headers as org.apache.http.Header, queries as Object[]{name, value}
 * (a String, or a File for a multipart upload). loadDataFromNetwork sends it and hands the reply
 * bytes to onProcessData; a status outside 200-299 is an IOException.
 */
public abstract class DJSONRequest<DATA> extends SpiceRequest<DATA> {
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";

	private static final OkHttpClient client = new OkHttpClient();

	private String url;
	private List<Object[]> queries = new ArrayList<Object[]>();
	private List<Header> headers = new ArrayList<Header>();

	public DJSONRequest(Class<DATA> clazz, String url) {
		super(clazz);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public List<Object[]> getQueries() {
		return queries;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public void addHeader(Header header) {
		headers.add(header);
	}

	public void addQuery(String name, String value) {
		queries.add(new Object[] {name, value});
	}

	public void addMultiPartFile(String name, File file) {
		queries.add(new Object[] {name, file});
	}

	/**
	 * Null derives the method: POST when there are queries, else GET.
	 */
	public String getHTTPType() {
		return null;
	}

	public String getCacheControl() {
		return "no-cache, no-transform";
	}

	@Override
	public DATA loadDataFromNetwork() throws Exception {
		String type = getHTTPType();
		if (type == null)
			type = queries.isEmpty() ? HTTP_GET : HTTP_POST;

		Request.Builder builder = new Request.Builder();
		builder.header("Cache-Control", getCacheControl());
		for (Header h : headers) {
			// trimmed: a Base64 value may end in a line break, which OkHttp refuses
			builder.addHeader(h.getName(), h.getValue().trim());
		}

		if (type.equals(HTTP_GET)) {
			HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			for (Object[] q : queries) {
				if (q[1] instanceof String)
					urlBuilder.addQueryParameter((String) q[0], (String) q[1]);
				else
					Log.e("appnet", "http get only support string values! = (" + q[0] + ", " + q[1] + ")");
			}
			builder.url(urlBuilder.build()).get();
		} else {
			builder.url(url).post(hasFile() ? writeMultipartPost() : writePost());
		}

		Response res = client.newCall(builder.build()).execute();
		byte[] data = res.body().bytes();
		if (res.code() < 200 || res.code() >= 300) {
			throw new IOException(res.message() + " = " + new String(data));
		}
		return onProcessData(data);
	}

	protected abstract DATA onProcessData(byte[] data) throws Exception;

	private boolean hasFile() {
		for (Object[] q : queries) {
			if (q[1] instanceof File)
				return true;
		}
		return false;
	}

	private RequestBody writePost() {
		FormBody.Builder builder = new FormBody.Builder();
		for (Object[] q : queries) {
			if (q[1] instanceof String)
				builder.add((String) q[0], (String) q[1]);
			else
				Log.e("appnet", "http post only support string values! = (" + q[0] + ", " + q[1] + ")");
		}
		return builder.build();
	}

	/**
	 * Same parts as BHTTPConnectionHelper's multipart body: a File under key K goes out as an empty
	 * text part K plus a file part K named after its path.
	 */
	private RequestBody writeMultipartPost() {
		MultipartBody.Builder builder = new MultipartBody.Builder(BHTTPConnectionHelper.BOUNDARY).setType(MultipartBody.FORM);
		for (Object[] q : queries) {
			if (q[1] instanceof String) {
				builder.addFormDataPart((String) q[0], (String) q[1]);
			} else if (q[1] instanceof File) {
				File file = (File) q[1];
				String path = file.getAbsolutePath();
				int index = path.lastIndexOf(".");
				String ext = index > -1 ? path.substring(index + 1).toLowerCase() : "jpg";
				String mime = ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") ? "image/" + ext : "*/*";
				builder.addFormDataPart((String) q[0], "");
				builder.addFormDataPart((String) q[0], path.replace("/", "_"), RequestBody.create(MediaType.parse(mime), file));
			}
		}
		return builder.build();
	}
}
