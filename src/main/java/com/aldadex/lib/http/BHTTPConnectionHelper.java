/*
 * Sends one HTTP request through OkHttp and returns the raw body of a successful response. connect
 * either takes the method name it is given or derives one with defineRequestType. For GET it
 * builds query parameters; for POST it builds a JSON, multipart or url-encoded body with the
 * private writers. It then adds headers, runs the call synchronously, and throws IOException for
 * any status outside 200–299. httpPostFile runs the same POST flow from separate header, file and
 * query lists. Both overwrite the shared static client with a fresh OkHttpClient on every call, so
 * the field holds the client of the latest call.
 */
package com.aldadex.lib.http;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BHTTPConnectionHelper {
	private static final boolean DEBUG = false;
	
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	
	/**
	 * Used as the boundary of every multipart body built by writeMultipartPost; because it is
	 * public and mutable, reassigning it changes all later multipart requests.
	 */
	public static String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";	
	
	private static OkHttpClient client;
	
	/**
	 * A null type is resolved by defineRequestType; any other value than GET is handled as a POST.
	 */
	public static byte[] connect(BBaseRequest request, String type) throws Exception{
		byte[] result = null;
		client = new OkHttpClient();
		
		if(type == null)
			type = defineRequestType(request);
		
		if(DEBUG){
			Log.d("appnet", "http url = " + request.getUrl());
			Log.d("appnet", "http type = " + type);
		}
		
		// HttpUrl.parse yields null for a URL it cannot parse, so such input fails here before any
		// request is sent.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(request.getUrl()).newBuilder();
		
		if(type.equals(HTTP_GET)){
			List<Object[]> qs = request.getQueries();
			if(qs != null && !qs.isEmpty()){
				for (Object[] o : qs) {
					// Pairs are appended in list order with duplicates kept, and values go in as
					// already percent-encoded text; a non-String pair is logged and dropped.
					if(o[0] instanceof String && o[1] instanceof String){
						urlBuilder.addEncodedQueryParameter((String)o[0], (String)o[1]);
					}else{
						Log.e("appnet", "http get only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
					}
				}
			}
			
			// noCache forces revalidation with the server and noTransform asks intermediaries not
			// to alter the body.
			CacheControl cacheControl = new CacheControl.Builder().noCache().noTransform().build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.cacheControl(cacheControl);
			requestBuilder.url(urlBuilder.toString());
			requestBuilder.get();
			
			List<Object[]> headers = request.getHeaders();
			if(headers != null && !headers.isEmpty()){
				for (Object[] o : headers) {
					if(o[0] instanceof String && o[1] instanceof String){
						requestBuilder.addHeader((String)o[0], (String)o[1]);
					}else{
						Log.e("appnet", "http get only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
					}
				}
			}
			
			Request req = requestBuilder.build();
			Response res = client.newCall(req).execute();
			int response = res.code();
			
			
		    // Only codes 200–299 pass; 304 or 404, for example, throw with the status message
		    // followed by the body text, decoded with the platform charset.
		    if (response >= HttpURLConnection.HTTP_MULT_CHOICE || response < HttpURLConnection.HTTP_OK) {
		    	byte[] data;
		    	data = res.body().bytes();
		    	
		    	throw new IOException(new StringBuffer(res.message() + " = " + new String(data)).toString());
		    }
		    
		    result = res.body().bytes();
		}else{
			CacheControl cacheControl = new CacheControl.Builder().noCache().noTransform().build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(request.getUrl());
			requestBuilder.cacheControl(cacheControl);
			RequestBody body;
			
			// The order of checks decides the body: a JSON request is sent as JSON even if it
			// carries File values, then any File value selects multipart, otherwise a url-encoded
			// form is sent.
			if(request instanceof BJSONRequest){
				MediaType JSON = MediaType.parse("application/json; charset=utf-8");				
				body = RequestBody.create(JSON, writeJSONPost((BJSONRequest) request));
			}
			else if(isMultipartRequest(request))
				body = writeMultipartPost(request.getQueries());
			else
				body = writePost(request.getQueries());
			
			
			List<Object[]> headers = request.getHeaders();
			if(headers != null && !headers.isEmpty()){
				for (Object[] o : headers) {
					if(o[0] instanceof String && o[1] instanceof String){
						requestBuilder.addHeader((String)o[0], (String)o[1]);
					}else{
						Log.e("appnet", "http get only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
					}
				}
			}
					
			requestBuilder.post(body);
			
			Request req = requestBuilder.build();
			Response res = client.newCall(req).execute();
			
			int response = res.code();
			if (response >= HttpURLConnection.HTTP_MULT_CHOICE || response < HttpURLConnection.HTTP_OK) {
			    throw new IOException(new StringBuffer(res.message() + " = " + new String(res.body().bytes())).toString());
			}
		    
		    result = res.body().bytes(); 
		}
		
		return result;
	}
	
	/**
	 * When queries is non-empty it wins, and postData is ignored entirely; header entries are read
	 * as two-element name/value arrays.
	 */
	public static byte[] httpPostFile(String sUrl, List<String[]> header, List<Pair<String, File>> postData, List<Object[]> queries) throws IOException, MalformedURLException{
		byte[] result = null;
		client = new OkHttpClient();
		
		CacheControl cacheControl = new CacheControl.Builder().noCache().noTransform().build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.cacheControl(cacheControl);
		requestBuilder.url(sUrl);
		
		RequestBody body = null;
		
		if(header != null && !header.isEmpty()){
			for (Object[] o : header) {
				if(o[0] instanceof String && o[1] instanceof String){
					requestBuilder.addHeader((String)o[0], (String)o[1]);
				}else{
					Log.e("appnet", "http get only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
				}
			}
		}
		
		if(queries != null && !queries.isEmpty()){			
			body = writePost(queries);			
		}else if(postData != null && !postData.isEmpty()){
			// File pairs are turned into name/value arrays so the same multipart writer used by
			// connect can build the body.
			List<Object[]> qs = new ArrayList<Object[]>();
			for (Pair<String, File> f: postData) {				
				qs.add(new Object[] {f.first, f.second});
			}
			
			body = writeMultipartPost(qs);		
		}
			
		requestBuilder.post(body);
		
		Request req = requestBuilder.build();
		Response res = client.newCall(req).execute();
		
		int response = res.code();
		
		if (response >= HttpURLConnection.HTTP_MULT_CHOICE || response < HttpURLConnection.HTTP_OK) {
	    	byte[] data;
	    	data = res.body().bytes();
	    	
	    	throw new IOException(new StringBuffer(res.message() + " = " + new String(data)).toString());
	    }
		
		result = res.body().bytes(); 
		
		return result;
	}
	
	/**
	 * JSON requests and requests with at least one query go out as POST, and everything else as
	 * GET; for example, a plain request with an empty query list becomes a GET.
	 */
	private static String defineRequestType(BBaseRequest request){
		if(request instanceof BJSONRequest){
			return HTTP_POST;
		}else{
			if(request.getQueries() != null && !request.getQueries().isEmpty()){ 
				return HTTP_POST;
			}else{
				return HTTP_GET;
			}
		}
	}
	
	private static String getMime(String ext){
		String mime = "*/*"; 
		if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){
			mime = "image/" + ext;
		}else{
			if(DEBUG)
				Log.w("appnet", "can't define mime type = " + ext);
		}
		
		return mime;
	}
	
	/**
	 * Same mapping as getMime but returns a parsed MediaType, which the multipart file parts need.
	 */
	private static MediaType getMediaTypeMime(String ext){
		MediaType mime = MediaType.parse("*/*"); 
		if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")){
			mime = MediaType.parse("image/" + ext);
		}else{
			if(DEBUG)
				Log.w("appnet", "can't define mime type = " + ext);
		}
		
		return mime;
	}
	
	/**
	 * Only the value slot is inspected, and the first File found returns true.
	 */
	private static boolean isMultipartRequest(BBaseRequest request){
		List<Object[]> qs = request.getQueries();
		
		for (Object[] q : qs) {
			if(q[1] instanceof File)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the whole file into memory at once.
	 */
	private static byte[] loadData(File file) throws IOException {
	    return FileUtils.readFileToByteArray(file);
	}
	
	/**
	 * A prebuilt JSON object wins. Queries are read only when getJSON() returns null, and only
	 * String/String pairs are copied in; with none, the body is an empty object.
	 */
	private static String writeJSONPost(BJSONRequest req) throws IOException, JSONException{
		JSONObject obj = req.getJSON();
		
		if(obj == null){
			List<Object[]> queries = req.getQueries();
			if(queries != null && !queries.isEmpty()){
				for (Object[] o : queries) {
					if(o[0] instanceof String && o[1] instanceof String){
						if(DEBUG)
							Log.d("appnet", o[0].toString() + " = " + o[1].toString());
						
						if(obj == null)
							obj = new JSONObject();
						
						// JSONObject.put replaces an existing key, so for duplicate names the last
						// pair wins.
						obj.put((String)o[0], (String)o[1]);
					}else{
						Log.e("appnet", "http post json only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
					}				
				}
			}
			
			// The object is created only on the first String pair, so a list with no usable pairs
			// still yields "{}".
			return obj != null ? obj.toString() : new JSONObject().toString(); 
		}
		
		return obj.toString();
	}
	
	/**
	 * Every pair is validated before any part is added, so one bad pair throws IOException and no
	 * partial body is built.
	 */
	private static MultipartBody writeMultipartPost(List<Object[]> queries) throws IOException{
		MultipartBody.Builder builder = new MultipartBody.Builder(BOUNDARY);
	    builder.setType(MultipartBody.FORM);
		
	    if(queries != null && !queries.isEmpty()){
			for (Object[] o : queries) {
				if(!(o[0] instanceof String) || !(o[1] instanceof String || o[1] instanceof File)){
					String detailMessage = "http multipart post only support string paramaters = " + o[0] + " and string or multipart values = " + o[1];
					Log.e("appnet", detailMessage);
					throw new IOException(detailMessage);
				}
			}
		}
		
		for (Object[] post : queries) {
			if(post[1] instanceof String){
				if(DEBUG)
					Log.d("appnet", post[0].toString() + " = " + post[1].toString());
				
				builder.addFormDataPart((String)post[0], (String)post[1]);
			}
				
			else if(post[1] instanceof File){
				if(DEBUG)
					Log.d("appnet", post[0].toString() + " = " + ((File)post[1]).getAbsolutePath());
				
				// Each File value yields two parts with the same name: this empty text field, then
				// the file part itself.
				builder.addFormDataPart((String)post[0], "");
				File file = ((File)post[1]);
				
				String path = file.getAbsolutePath();
				String ext = "jpg";
				
				int index = path.lastIndexOf(".");
				if(index > -1){ 
					ext = path.substring(index + 1);
				}
				
				// The sent filename is the absolute path with slashes replaced, e.g.
				// "/sdcard/pic.png" becomes "_sdcard_pic.png" with type image/png.
				String filename = path.replace("/", "_");
				builder.addFormDataPart((String)post[0], filename, RequestBody.create(getMediaTypeMime(ext), file));
			}
		}
			
		
		return builder.build();		
	}
	
	/**
	 * Values are added as already encoded, non-String pairs are logged and skipped, and a null or
	 * empty list yields an empty form body.
	 */
	private static FormBody writePost(List<Object[]> queries) throws IOException{
		FormBody.Builder builder = new FormBody.Builder();
		
		if(queries != null && !queries.isEmpty()){
			for (Object[] o : queries) {
				if(o[0] instanceof String && o[1] instanceof String){
					if(DEBUG)
						Log.d("appnet", o[0].toString() + " = " + o[1].toString());
					
					builder.addEncoded((String)o[0], (String)o[1]);
				}else{
					Log.e("appnet", "http post only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
				}				
			}
		}
		
		return builder.build();   
	}
	

}
