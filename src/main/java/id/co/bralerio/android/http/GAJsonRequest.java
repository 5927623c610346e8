/*
 * Base for the app's JSON requests. The constructor builds the full URL from the host_url resource
 * and the api path, installs a retry policy, and adds a Basic Authorization header plus the api,
 * app and OS version, device and timestamp queries. loadDataFromNetwork logs the request before
 * handing it to DJSONRequest. onProcessData then checks the response's status field and either
 * passes the data object to the subclass's onProcessSuccessData or throws one of three exception
 * types. Subclasses add their own queries after this constructor has run.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.aldadex.lib.http.DJSONRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import id.co.bralerio.android.R;
import id.co.bralerio.android.dev.GALog;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GAJsonRequest<DATA> extends DJSONRequest<DATA> {

  private static final String POST_API_VER = "api_ver" ;
  private static final String POST_APP_VER = "app_ver" ;
  private static final String POST_OS_VER = "os_ver" ;
  private static final String POST_DEVICE = "device" ;
  private static final String POST_GMT_TOKEN = "gmt_token" ;
  private static final String POST_TIMESTAMP = "timestamp" ;
  private static final String POST_USER_ID = "user_id" ;
  private static final String KEY_DATA = "data" ;
  private static final String KEY_STATUS = "status" ;
  private static final String KEY_ERROR = "error" ;
  private static final String KEY_MESSAGE = "message" ;
  private static final String KEY_CODE = "code" ;

  /**
   * Values of the response's status field; onProcessData handles any other value as a failure.
   */
  public static final int STATUS_INVALID_TOKEN = 3 ;
  public static final int STATUS_FAILED = 2 ;
  public static final int STATUS_SUCCESS = 1 ;

  private Context context ;
  private String apiPath ;
  /**
   * Wall-clock milliseconds, set at the end of the constructor; each response branch subtracts it
   * from the completion time.
   */
  private long gaStartTiming ;

  protected GAJsonRequest(Class clazz, Context context, String apiPath) {
    // The URL is host_url, a slash and the api path; e.g. host "h" and path "p" give "h/p".
    super(clazz,  new StringBuffer(context.getResources().getString( R.string.host_url)).append("/").append( apiPath ).toString() );
    this.context = context ;
    this.apiPath = apiPath ;

    //new retry policy
    this.setRetryPolicy(new RetryPolicy() {
      public static final float DEFAULT_BACKOFF_MULT = 1F;
      public static final long DEFAULT_DELAY_BEFORE_RETRY = 500;
      private long delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;
      private float backOffMultiplier = DEFAULT_BACKOFF_MULT;
      // Two retries 500 ms apart: the multiplier of 1 keeps the delay at 500 after every
      // decrement.
      private int retryCount = 2;

      @Override
      public long getDelayBeforeRetry() {
        return delayBeforeRetry;
      }

      @Override
      public int getRetryCount() {
        return retryCount;
      }

      @Override
      public void retry(SpiceException e) {
        // When the cause is one of these three types, the count drops to 0 and no retry follows.
        // Any other cause, including GAStatusInvalidTokenException, uses up one retry; e.g. the
        // count goes from 2 to 1 and the delay stays 500*1 = 500.
        if (e.getCause() instanceof GAInvalidReturnValueException
                || e.getCause() instanceof GAStatusFailedException
                || e.getCause() instanceof  JSONException) {
          retryCount = 0 ;
        } else {
          retryCount--;
          delayBeforeRetry = (long)(delayBeforeRetry * backOffMultiplier);
        }
      }
    } );

    // Credentials come from string resources, so every request of the app carries the same header.
    String username = context.getResources().getString(R.string.http_auth_username) ;
    String pass = context.getResources().getString(R.string.http_auth_password) ;

    // The header value is "Basic " plus the Base64 of "username:password", on one line.
    String authVal = new StringBuffer("Basic ")
            .append(Base64.encodeToString(new StringBuffer(username).append(":").append(pass).toString().getBytes(), Base64.NO_WRAP))
            .toString();

    BasicHeader header = new BasicHeader("Authorization", authVal) ;
    addHeader(header);

    // Common queries sent with every request built on this class.
    addQuery(POST_API_VER, getApiVersion());
    addQuery(POST_APP_VER ,getAppVersion());
    addQuery(POST_OS_VER ,getOSVersion());
    addQuery(POST_DEVICE ,getDevice());
    addQuery(POST_TIMESTAMP ,String.valueOf(getTimestamp()));

    gaStartTiming = System.currentTimeMillis();
  }

  public Context getContext() {
    return context;
  }

  protected String getApiVersion() {
    return String.valueOf(getContext().getResources().getInteger(R.integer.api_ver));
  }

  /**
   * Returns the package's versionCode as a string, or "unknown app version" if the package manager
   * cannot find the app's own package.
   */
  protected String getAppVersion()  {
    String appVersion = null ;
    try {
      appVersion = String.valueOf(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      GALog.e(e);
      appVersion = "unknown app version" ;
    }
    return appVersion ;
  }

  /**
   * Gives "manufacturer/model", built from Build fields.
   */
  protected String getDevice() {
    StringBuffer b = new StringBuffer();
    b.append(Build.MANUFACTURER).append("/") ;
    b.append(Build.MODEL) ;
    return b.toString() ;
  }

  /**
   * The api path given to the constructor, without the host.
   */
  protected String getGATimingLabel() {
    return apiPath;
  }

  protected String getOSVersion() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  /**
   * Unix time in whole seconds; e.g. 1500000000999 ms becomes 1500000000.
   */
  protected long getTimestamp() {
    return System.currentTimeMillis() / 1000L ;
  }

  @Override
  public DATA loadDataFromNetwork() throws Exception {
    // Logs the URL, every query and every header before the call, printing *** for the goo_token
    // and Authorization values; DJSONRequest does the fetch itself.
    GALog.d("will fetch remote " + " debug getUrl() = " + getUrl());
    if (getQueries() != null && !getQueries().isEmpty()) {
      GALog.d("will fetch remote " + " debug POST = ");
      for (Object[] query : getQueries()) {
        GALog.d("--- " + query[0] + " = " + ("goo_token".equals(query[0]) ? "***" : query[1]));
      }
    } else {
      GALog.d("will fetch remote " + " debug POST = null");
    }

    if (getHeaders() != null && !getHeaders().isEmpty()) {
      GALog.d("will fetch remote " + " debug HEADERS = ");
      for (Header header : getHeaders()) {
        GALog.d("--- " + header.getName() + " = " + ("Authorization".equals(header.getName()) ? "***" : header.getValue()));
      }
    } else {
      GALog.d("will fetch remote " + " debug HEADERS = null");
    }

    return super.loadDataFromNetwork();
  }

  @Override
  protected DATA onProcessData(byte[] data) throws Exception {
    // Decodes the body with the platform default charset, which is UTF-8 on Android.
    String json = new String(data);

    GALog.d("return debug getUrl() = " + getUrl());
    if (getQueries() != null && !getQueries().isEmpty()) {
      GALog.d("return debug POST = ");
      for (Object[] query : getQueries()) {
        GALog.d("--- " + query[0] + " = " + ("goo_token".equals(query[0]) ? "***" : query[1]));
      }
    } else {
      GALog.d("return debug POST = null");
    }

    if (getHeaders() != null && !getHeaders().isEmpty()) {
      GALog.d("return debug HEADERS = ");
      for (Header header : getHeaders()) {
        GALog.d("--- " + header.getName() + " = " + ("Authorization".equals(header.getName()) ? "***" : header.getValue()));
      }
    } else {
      GALog.d("return debug HEADERS = null");
    }

    // The raw response is logged in full, unmasked.
    GALog.d(json);

    JSONObject obj = new JSONObject(json);
    // isNull is true both for a missing status and a JSON null one, so either throws
    // GAInvalidReturnValueException. A non-numeric status makes getInt throw a JSONException.
    if (obj.isNull(KEY_STATUS)) {
      throw new GAInvalidReturnValueException("no json with key \"" + KEY_STATUS  +"\"");
    }

    if (obj.getInt(KEY_STATUS) == STATUS_SUCCESS) {
      // The data key must exist, but its value may be JSON null, in which case
      // onProcessSuccessData receives a null jsonObj.
      if (!obj.has(KEY_DATA)) {
        long doneTime = System.currentTimeMillis();
        long elapsed = doneTime - gaStartTiming;
        throw new GAInvalidReturnValueException("no json with key \"" + KEY_DATA + "\"");
      } else {
        JSONObject objData = null;
        if (!obj.isNull(KEY_DATA)) {
          objData = obj.getJSONObject(KEY_DATA);
        }
        DATA result = onProcessSuccessData(objData);
        long doneTime = System.currentTimeMillis();
        long elapsed = doneTime - gaStartTiming;
        return result;
      }

    } else if (obj.getInt(KEY_STATUS) == STATUS_INVALID_TOKEN ) {

      // Status 3 throws GAStatusInvalidTokenException carrying only the message, which is empty if
      // the response has none.
      String errorMessage = "";
      String errorCode = "";
      String error = "";

      if (!obj.isNull(KEY_MESSAGE)) { errorMessage = obj.getString(KEY_MESSAGE); }
      if (!obj.isNull(KEY_CODE)) { errorCode = obj.getString(KEY_CODE); }
      if (!obj.isNull(KEY_ERROR)) { error = obj.getString(KEY_ERROR); }

      GALog.e("request status invalid token");

      long doneTime = System.currentTimeMillis();
      long elapsed = doneTime - gaStartTiming;

      throw new GAStatusInvalidTokenException(errorMessage);
    } else {
      // Any status other than 1 or 3, e.g. 2 or 0, ends here. Absent fields keep their "unknown"
      // defaults, and all three are copied onto the GAStatusFailedException.
      String msg = "unknown error" ;
      String code = "unknown code" ;
      String error = "unknown error" ;

      if (!obj.isNull(KEY_MESSAGE)) { msg = obj.getString(KEY_MESSAGE); }
      if (!obj.isNull(KEY_CODE)) { code = obj.getString(KEY_CODE); }
      if (!obj.isNull(KEY_ERROR)) { error = obj.getString(KEY_ERROR); }

      GALog.e("request status failed with code " + code + " - " + error);

      GAStatusFailedException e = new GAStatusFailedException("request status failed with code " + code + " - " + error);
      e.setCode(code);
      e.setError(error);
      e.setMessage(msg);

      long doneTime = System.currentTimeMillis();
      long elapsed = doneTime - gaStartTiming;

      throw e ;
    }
  }

  /**
   * Subclasses turn the data object, which can be null, into their result; anything they throw
   * propagates out of onProcessData.
   */
  protected abstract DATA onProcessSuccessData(JSONObject jsonObj) throws Exception ;

}
