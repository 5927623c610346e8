/*
 * Checks that LoginStorage.save writes the session where a new LoginStorage on the same context
 * reads it, and that clear removes it for later instances.
 */
package id.co.bralerio.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import id.co.bralerio.android.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStorageTest {
    /**
     * Every LoginStorage here uses this one application context, which is what lets a second
     * instance see the first one's save.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionSurvivesANewStorageUntilCleared() throws Exception {
        LoginStorage storage = new LoginStorage(context);
        // Nothing has been saved in this test yet, and a fresh storage reports no signed-in user.
        assertFalse(storage.isUserLogin());

        storage.user = new User();
        // Only user_id, first_name and email are set; the test expects these, with the token, to
        // count as signed in.
        storage.user.parse(new JSONObject("{\"user_id\":\"7\",\"first_name\":\"Sari\",\"email\":\"sari@example.com\"}"));
        storage.gooToken = "tok-7";
        assertTrue(storage.save());

        LoginStorage loaded = new LoginStorage(context);
        // A second instance has no state except what it loads, so it proves that save persisted
        // the session.
        assertTrue(loaded.isUserLogin());
        assertEquals("7", loaded.user.getUserId());
        assertEquals("Sari", loaded.user.getFirstName());
        assertEquals("tok-7", loaded.gooToken);

        loaded.clear();
        // clear is checked through yet another new instance, so the stored session itself is gone
        // and not only the fields of loaded.
        assertFalse(new LoginStorage(context).isUserLogin());
    }
}
