package id.co.bralerio.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import id.co.bralerio.android.R;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.DAODataBridge;
import id.co.bralerio.android.http.GAExistFalseException;
import id.co.bralerio.android.http.GALocationNotFoundException;
import id.co.bralerio.android.http.GAPasswordNotMatchException;
import id.co.bralerio.android.http.GAStatusFailedException;
import id.co.bralerio.android.http.GAStatusInvalidTokenException;
import id.co.bralerio.android.http.GAUserNotFoundException;
import id.co.bralerio.android.storage.LoginStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * App-wide helpers: showing errors and popups, turning greenDAO rows into data objects, image
 * options, hour labels and the earliest birth date.
 */
public class GAHelper {

    private static final String SESSION_EXPIRED = "Your session has expired, please sign in again";
    private static final int MAX_AGE_YEARS = 100;
    public static final int REQ_SIGN_IN = 41;

    /**
     * Reacts to a failed request by what caused it. An invalid token signs the user out and opens
     * the sign-in screen with the server's message (for a result, REQ_SIGN_IN, as every sign-in
     * screen is opened); a failed status shows the server's message; the app's own exceptions show
     * their message; anything else counts as a connection problem.
     */
    public static void handleAPIException(Context context, Exception e, DialogInterface.OnClickListener listener) {
        String message = context.getResources().getString(R.string.warn_no_connection);
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof GAStatusInvalidTokenException) {
                new LoginStorage(context).clear();
                Intent intent = new Intent(context, AuthActivity.class);
                intent.putExtra(AuthActivity.REQ_INVALID_TOKEN,
                        TextUtils.isEmpty(cause.getMessage()) ? SESSION_EXPIRED : cause.getMessage());
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQ_SIGN_IN);
                } else {
                    context.startActivity(intent);
                }
                return;
            } else if (cause instanceof GAPasswordNotMatchException) {
                message = context.getResources().getString(R.string.invalid_current_password);
                break;
            } else if (cause instanceof GAStatusFailedException || cause instanceof GAExistFalseException
                    || cause instanceof GAUserNotFoundException || cause instanceof GALocationNotFoundException) {
                message = cause.getMessage();
                break;
            }
        }
        if (listener != null) {
            handlePopupMessage(context, message, listener);
        } else {
            handleErrorMessage(context, message);
        }
    }

    /**
     * Shows the message on the error screen.
     */
    public static void handleErrorMessage(Context context, String message) {
        Intent intent = new Intent(context, HelperActivity.class);
        intent.putExtra(HelperActivity.ERROR_MESSAGE, message);
        context.startActivity(intent);
    }

    public static void handlePopupMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        handlePopupMessage(context, message, listener, true);
    }

    /**
     * Shows the message in a dialog with an OK button, which runs the listener (if any).
     */
    public static void handlePopupMessage(Context context, String message, DialogInterface.OnClickListener listener, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * One data object per greenDAO row, filled by copyFrom. No rows give an empty list.
     */
    public static <G, T extends DAODataBridge<G>> List<T> generateList(List<G> rows, Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (rows == null) {
            return result;
        }
        try {
            for (G row : rows) {
                T item = cls.newInstance();
                item.copyFrom(row);
                result.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(cls + " needs a public no-argument constructor", e);
        }
        return result;
    }

    /**
     * Image options for the Universal Image Loader: cached in memory and on disk.
     */
    public static DisplayImageOptions getOption(Context context) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * A 0-23 hour as a 12-hour label: 0 gives "12 AM", 9 gives "9 AM", 12 "12 PM", 21 "9 PM".
     */
    public static String changeHourSetting(int hour) {
        int twelveHour = hour % 12 == 0 ? 12 : hour % 12;
        return twelveHour + (hour < 12 ? " AM" : " PM");
    }

    /**
     * The earliest birth date the date pickers allow: today, MAX_AGE_YEARS years ago, in millis.
     */
    public static long getMinimumBirthdate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -MAX_AGE_YEARS);
        return calendar.getTimeInMillis();
    }
}
