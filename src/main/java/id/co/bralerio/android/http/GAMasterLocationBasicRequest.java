/*
 * Sends a form-encoded POST for master location data and streams the JSON reply instead of loading
 * it into a JSONObject. loadDataFromNetwork sets the headers and writes getQueries() as the body
 * through writePost. On a 2xx status it hands the stream to onProcessInputStream; any other status
 * becomes an IOException carrying the server's message and error body. onProcessInputStream reads
 * the top-level "status" and passes the "data" value to the abstract JsonReader-based
 * onProcessSuccessData, which subclasses implement. The JSONObject variant only satisfies the
 * parent and returns null.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class GAMasterLocationBasicRequest<RESULT> extends GAJsonRequest<RESULT> {

    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    
    /**
     * DEBUG is a constant true, so the header dump in loadDataFromNetwork always runs and logs
     * every request property.
     */
    private static final boolean DEBUG = true;

    public GAMasterLocationBasicRequest(Class clazz, Context context, String apiPath) {
        super(clazz, context, apiPath);
    }
    
    @Override
    public RESULT loadDataFromNetwork() throws Exception {
        URL url = new URL(getUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Headers and the method are all set before getOutputStream opens the connection, because
        // HttpURLConnection refuses such changes once connected.
        conn.setRequestProperty("Cache-Control", "no-cache, no-transform");        

        // set custom headers
        if (getHeaders() != null) {
            List<Header> headers = getHeaders();
            for (Header header : headers) {
                // setRequestProperty overwrites a property of the same name, so a custom header
                // named Cache-Control replaces the no-cache value set above.
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        conn.setRequestMethod("POST");

        if (DEBUG) {
            Map<String, List<String>> reqProp = conn.getRequestProperties();
            for (String key : reqProp.keySet()) {
                Log.d("ga_http", "Headers[" + key + "] = ");
                List<String> values = reqProp.get(key);
                for (String value : values) {
                    Log.d("ga_http", "---" + value);
                }
            }
        }

        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        Log.d("ga_http", "common post");
        writePost(os, getQueries());

        int response = conn.getResponseCode();

        // Only 200 through 299 count as success: a 201 is parsed, while a 301 or 404 goes to the
        // error branch.
        if (response >= HttpURLConnection.HTTP_OK
                && response < HttpURLConnection.HTTP_MULT_CHOICE) {
            InputStream is = null;
            try {
                is = conn.getInputStream();
                return onProcessInputStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is rethrown after logging so the caller still sees the failure,
                // and finally closes the stream either way.
                throw e;
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            // The error body is copied into memory so it can go into the exception text; a
            // response message of Not Found with body x gives "Not Found = x".
            InputStream is = conn.getErrorStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            byte[] errorData = baos.toByteArray();
            is.close();
            baos.close();
            os.close();
            conn.disconnect();
            throw new IOException(new StringBuffer(
                    conn.getResponseMessage() + " = "
                            + new String(errorData)).toString());
        }
    }    
    
    /**
     * Returns the parsed data only when the top-level "status" equals STATUS_SUCCESS. A different
     * or missing status, or an IOException while reading, gives null. Because the status is
     * compared only after the loop, "data" may come before "status" in the object.
     */
    protected RESULT onProcessInputStream(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        JsonReader jsonReader = null;
        
        RESULT result = null;
        int status = 0;

        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            jsonReader = new JsonReader(inputStreamReader);

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                boolean bNull = false;
                // A JSON null for "status" or "data" falls through to skipValue, which consumes
                // the null token; a null status leaves status at 0.
                if (jsonReader.peek() == JsonToken.NULL) {
                    bNull = true;
                }

                if (key.equals(KEY_STATUS) && !bNull) {
                    status = jsonReader.nextInt();
                } else if (key.equals(KEY_DATA) && !bNull) {
                    result = onProcessSuccessData(jsonReader);
                } else {
                    // Unknown keys must be skipped, not ignored, or the next nextName call would
                    // meet a value instead of a name and throw.
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        
        if (status == STATUS_SUCCESS) {
            return result;
        }
        
        return null;
    }
    
    @Deprecated
    @Override
    protected RESULT onProcessSuccessData(JSONObject obj) throws Exception {
        return null;
    }

    // writes the queries as an url-encoded form body; only string pairs are sent
    private void writePost(OutputStream os, List<Object[]> queries) throws IOException {
        if (queries != null && !queries.isEmpty()) {
            int n = queries.size();
            int i = 0;
            for (Object[] o : queries) {
                if (o[0] instanceof String && o[1] instanceof String) {
                    Log.d("ga_http", o[0].toString() + " = " + o[1].toString());
                    os.write(URLEncoder.encode((String) o[0], "UTF-8").getBytes());
                    os.write("=".getBytes());
                    os.write(URLEncoder.encode((String) o[1], "UTF-8").getBytes());
                    // Each pair is written as URL-encoded key=value in UTF-8, with '&' after every
                    // entry whose index is below n-1; for example [("q","a b"),("page","1")]
                    // becomes q=a+b&page=1.
                    if (i < n - 1) {
                        os.write("&".getBytes());
                    }
                } else {
                    Log.e("ga_http",
                            "http post only support string paramaters and values! = (" + o[0] + ", " + o[1] + ")");
                }
                i++;
            }
        }
    }
    
    /**
     * Called with the reader positioned on the "data" value; an implementation must consume
     * exactly that value so the enclosing loop can go on to the next name.
     */
    protected abstract RESULT onProcessSuccessData(JsonReader reader) throws IOException;

}
