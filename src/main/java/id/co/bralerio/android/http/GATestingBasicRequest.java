/*
 * Base for requests sent to the host URL resource plus an API path. Each request is stamped with
 * the user's id and token when logged in, plus api, app and OS versions, device and a Unix-seconds
 * timestamp. loadDataFromNetwork logs the URL, queries and headers before deferring to the
 * superclass. onProcessData logs them again with the raw body, checks the status envelope, and
 * either hands the data object to onProcessSuccessData or throws. The retry policy stops at once
 * on content errors and otherwise allows a fixed number of retries.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldadex.lib.http.BBaseRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import id.co.bralerio.android.R;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.storage.LoginStorage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GATestingBasicRequest<DATA> extends BBaseRequest<DATA> {

    /**
     * Subclasses turn the data object into DATA; it is null when the reply has "data": null, so
     * implementations must allow for a null argument.
     */
    protected abstract DATA onProcessSuccessData(JSONObject data) throws Exception;

    private static final String POST_USER_ID = "user_id";
    private static final String POST_GOO_TOKEN = "token";

    private static final String POST_API_VER = "api_ver";
    private static final String POST_APP_VER = "app_ver";
    private static final String POST_OS_VER = "os_ver";
    private static final String POST_DEVICE = "device";
    private static final String POST_TIMESTAMP = "timestamp";

    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ERROR = "error";
    private static final String KEY_CODE = "code";
    private static final String KEY_DATA = "data";

    /**
     * Values of the top-level status field: 1 goes to onProcessSuccessData, 3 throws
     * GAStatusInvalidTokenException, and any other value, 2 included, throws
     * GAStatusFailedException.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_INVALID_TOKEN = 3;

    private Context context;
    private long gaStartTiming;
    private String apiPath;

    public Context getContext() {
        return context;
    }

    protected GATestingBasicRequest(Class clazz, Context context, String apiPath) {
        // URL is the host_url resource, a slash, then apiPath, e.g. host H and path "events" give
        // "H/events"; an apiPath beginning with a slash would yield a double slash.
        super(clazz, new StringBuffer(context.getResources().getString(R.string.host_url)).append("/").append(apiPath).toString());
        this.context = context;
        this.apiPath = apiPath;

        setRetryPolicy(new RetryPolicy() {
            // With a multiplier of 1 the delay never grows: every retry waits 500 ms, since 500 ×
            // 1 = 500.
            public static final float DEFAULT_BACKOFF_MULT = 1f;
            public static final long DEFAULT_DELAY_BEFORE_RETRY = 500;

            private long delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;
            private float backOffMultiplier = DEFAULT_BACKOFF_MULT;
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
                // Failures in the reply's content (missing keys, a failed status, bad JSON) zero
                // the count so no retry follows; any other cause, GAStatusInvalidTokenException
                // included, uses up one of the two retries.
                if ((e.getCause() instanceof GAInvalidReturnValueException)
                        || (e.getCause() instanceof GAStatusFailedException)
                        || (e.getCause() instanceof JSONException)) {
                    retryCount = 0;
                } else {
                    retryCount--;
                    delayBeforeRetry = (long) (delayBeforeRetry * backOffMultiplier);
                }
            }
        });
        // user_id and token are added only for a logged-in user; otherwise the request goes out
        // without them.
        LoginStorage storage = new LoginStorage(this.context);
        if (storage.isUserLogin()) {
            addQuery(POST_USER_ID, storage.user.getUserId());
            addQuery(POST_GOO_TOKEN, storage.gooToken);
        }
        // These values are computed once here, so the timestamp records when the request object
        // was built, not when it is sent.
        addQuery(POST_API_VER, getApiVersion());
        addQuery(POST_APP_VER, getAppVersion());
        addQuery(POST_OS_VER, getOSVersion());
        addQuery(POST_DEVICE, getDevice());
        addQuery(POST_TIMESTAMP, String.valueOf(getTimestamp()));
        gaStartTiming = System.currentTimeMillis();
    }

    protected String getApiVersion() {
        return String.valueOf(getContext().getResources().getInteger(R.integer.api_ver));
    }

    /**
     * Sends the installed package's versionCode, not versionName; if the package lookup fails, the
     * literal "unknown app version" is sent and the request still goes ahead.
     */
    protected String getAppVersion() {
        String appVersion;
        try {
            appVersion = String.valueOf(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GALog.e(e);
            appVersion = "unknown app version";
        }
        return appVersion;
    }

    protected String getOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    protected String getDevice() {
        StringBuffer b = new StringBuffer();
        b.append(Build.MANUFACTURER).append("/");
        b.append(Build.MODEL);
        return b.toString();
    }

    /**
     * Seconds since the epoch: 1700000000123 ms becomes 1700000000 by integer division.
     */
    protected long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    protected String getGATimingLabel() {
        return apiPath;
    }

    @Override
    public DATA loadDataFromNetwork() throws Exception {

        GALog.d("will fetch remote debug getUrl() = " + getUrl());
        if ((getQueries() != null) && (!getQueries().isEmpty())) {
            GALog.d("will fetch remote  debug POST = ");
            // Each query is a name/value pair in an Object[]; the token value is masked while the
            // user id is printed.
            for (Object[] query : getQueries()) {
                // the session token is never written to the log
                GALog.d("--- " + query[0] + " = " + (POST_GOO_TOKEN.equals(query[0]) ? "***" : query[1]));
            }
        } else {
            GALog.d("will fetch remote  debug POST = null");
        }

        if ((getHeaders() != null) && (!getHeaders().isEmpty())) {
            GALog.d("will fetch remote  debug HEADERS = ");
            for (Object[] header : getHeaders()) {
                GALog.d("--- " + header[0].toString() + " = "
                        + header[1].toString());
            }
        } else {
            GALog.d("will fetch remote  debug HEADERS = null");
        }
        return super.loadDataFromNetwork();
    }

    @Override
    protected DATA onProcessData(byte[] data) throws Exception {

        String json = new String(data);

        GALog.d("return debug getUrl() = " + getUrl());
        if ((getQueries() != null) && (!getQueries().isEmpty())) {
            GALog.d("return debug POST = ");
            for (Object[] query : getQueries()) {
                // the session token is never written to the log
                GALog.d("--- " + query[0] + " = " + (POST_GOO_TOKEN.equals(query[0]) ? "***" : query[1]));
            }
        } else {
            GALog.d("return debug POST = null");
        }

        if ((getHeaders() != null) && (!getHeaders().isEmpty())) {
            GALog.d("return debug HEADERS = ");
            for (Object[] header : getHeaders()) {
                GALog.d("--- " + header[0].toString() + " = "
                        + header[1].toString());
            }
        } else {
            GALog.d("return debug HEADERS = null");
        }

        // The raw body is logged before parsing, so a reply that is not JSON still shows up in the
        // log before JSONException is thrown.
        GALog.d(json);

        JSONObject obj = new JSONObject(json);
        String errorMessage;

        // isNull is true both for a missing key and for an explicit null; either counts as an
        // invalid envelope.
        if (obj.isNull(KEY_STATUS)) {
            throw new GAInvalidReturnValueException("no json with key \""
                    + KEY_STATUS + "\"");
        } else {
            // getInt also accepts a numeric string, so "1" counts as success; a non-numeric status
            // throws JSONException.
            if (obj.getInt(KEY_STATUS) == STATUS_SUCCESS) {
                // has, not isNull, is used here: a missing data key is an error, but "data": null
                // passes null to onProcessSuccessData.
                if (!obj.has(KEY_DATA)) {
                    long doneTime = System.currentTimeMillis();
                    long elapsed = doneTime - gaStartTiming;
                    throw new GAInvalidReturnValueException("no json with key \""
                            + KEY_DATA + "\"");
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
            } else if (obj.getInt(KEY_STATUS) == STATUS_INVALID_TOKEN) {
                if (!obj.isNull(KEY_MESSAGE)) {
                    obj.getString(KEY_MESSAGE);
                }
                if (!obj.isNull(KEY_CODE)) {
                    obj.getString(KEY_CODE);
                }
                if (!obj.isNull(KEY_ERROR)) {
                    obj.getString(KEY_ERROR);
                }
                GALog.e("request status invalid token");
                long doneTime = System.currentTimeMillis();
                long elapsed = doneTime - gaStartTiming;
                throw new GAStatusInvalidTokenException("request status invalid token");
            } else {
                // Every other status lands here; message, code and error each fall back to
                // placeholder text, e.g. {"status":2,"code":"E1"} yields code E1 and "unknown
                // error" for both error and message.
                if (!obj.isNull(KEY_MESSAGE)) {
                    errorMessage = obj.getString(KEY_MESSAGE);
                } else {
                    errorMessage = "unknown error";
                }

                String code = "unknown code";
                String error = "unknown error";
                if (!obj.isNull(KEY_CODE)) {
                    code = obj.getString(KEY_CODE);
                }
                if (!obj.isNull(KEY_ERROR)) {
                    error = obj.getString(KEY_ERROR);
                }
                GALog.e("request status failed with code " + code + " - "
                        + error);
                // The exception text combines code and error; the server's message is attached
                // separately via setMessage.
                GAStatusFailedException e = new GAStatusFailedException(
                        "request status failed with code " + code + " - "
                                + error);
                e.setCode(code);
                e.setError(error);
                e.setMessage(errorMessage);

                long doneTime = System.currentTimeMillis();
                long elapsed = doneTime - gaStartTiming;
                throw e;
            }
        }
    }
}
