/*
 * Feeds SpiceExceptions that wrap the app's HTTP status exceptions into
 * GAHelper.handleAPIException on a bare Robolectric activity, then reads the next started activity
 * through its shadow. An invalid-token cause must clear the stored login and open AuthActivity
 * flagged with REQ_INVALID_TOKEN. A failed-status cause must open HelperActivity with the message
 * the server sent.
 */
package id.co.bralerio.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.octo.android.robospice.persistence.exception.SpiceException;

import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.http.GAStatusFailedException;
import id.co.bralerio.android.http.GAStatusInvalidTokenException;
import id.co.bralerio.android.storage.LoginStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GAHelperTest {
    /**
     * Built and taken through setup, so the activities it starts are recorded by its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void invalidTokenSignsOutAndOpensSignIn() throws Exception {
        LoginStorage storage = new LoginStorage(activity);
        storage.user = new User();
        storage.user.parse(new JSONObject("{\"user_id\":\"7\"}"));
        storage.gooToken = "tok-7";
        // A saved user and token make isUserLogin true beforehand, so the false check after the
        // call shows the handler signed the user out.
        storage.save();

        // The status exception is the cause inside the SpiceException, and the handler has to look
        // through that wrapper to pick the sign-out path; the third argument is null.
        GAHelper.handleAPIException(activity,
                new SpiceException("request failed", new GAStatusInvalidTokenException("request status invalid token")), null);

        assertFalse(new LoginStorage(activity).isUserLogin());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra(AuthActivity.REQ_INVALID_TOKEN));
    }

    @Test
    public void failedStatusShowsTheServersMessage() {
        GAStatusFailedException failed = new GAStatusFailedException("request status failed with code c1 - e1");
        // The exception's own text carries the status code details. setMessage replaces it, and
        // the error screen must show this server message instead.
        failed.setMessage("Tickets are sold out");

        GAHelper.handleAPIException(activity, new SpiceException("request failed", failed), null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Tickets are sold out", started.getStringExtra(HelperActivity.ERROR_MESSAGE));
    }
}
