// Stand-in for Facebook sign-in (the Facebook SDK is not served here): no Facebook account ever
// signs in, so every sign-in call answers onNotSignedIn.
package com.aldadex.lib.auth.facebook;

import android.app.Activity;

public class FBAuth {

    public static final String NOT_SIGNED_IN = "No Facebook account is signed in";

    public interface Callback {
        void onSignedIn(FBAuthResult result);

        void onNotSignedIn(String reason);
    }

    public static void signIn(Activity activity, Callback callback) {
        callback.onNotSignedIn(NOT_SIGNED_IN);
    }
}
