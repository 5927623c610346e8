package id.co.bralerio.android.dev;

import android.util.Log;

/**
 * Static logging under the "Bralerio" tag. A null argument is logged as the text "null" instead of
 * throwing.
 */
public class GALog {

    public static void e(Object obj) {
        if(obj == null) obj = "null";
        Log.e("Bralerio", obj.toString());
    }

    public static void d(Object obj) {
        if(obj == null) obj = "null";
        Log.d("Bralerio", obj.toString());
    }

    public static void w(Object obj) {
        if(obj == null) obj = "null";
        Log.w("Bralerio", obj.toString());
    }
}
