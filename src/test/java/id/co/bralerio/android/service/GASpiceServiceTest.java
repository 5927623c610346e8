/*
 * Sends real request classes through RoboSpice the way screens send them: a SpiceManager bound to
 * a GASpiceService built by Robolectric, with results delivered to a listener. setUp starts
 * BackendServer, routes bindService to the service's binder and starts the manager. run then
 * executes one request and idles the main looper until the listener answers. The tests cover a
 * featured-event page, a wishlist that needs a stored session and a rejected sign-in.
 */
package id.co.bralerio.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import backend.BackendServer;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.http.GAAddToWishlistRequest;
import id.co.bralerio.android.http.GAEventListFeaturedRequest;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GAStatusFailedException;
import id.co.bralerio.android.http.GAWishListRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.storage.LoginStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests sent as the screens send them: through a SpiceManager bound to GASpiceService, over
 * HTTP to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GASpiceServiceTest {
    private Application app;
    private SpiceManager spcMgr;
    /**
     * One fixed location, passed to every request in these tests.
     */
    private Location location;

    @Before
    public void setUp() {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        GASpiceService service = Robolectric.buildService(GASpiceService.class).create().get();
        // Robolectric binds no service on its own; registering the binder from onBind makes a
        // bindService for GASpiceService connect to this created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GASpiceService.class),
                service.onBind(new Intent(app, GASpiceService.class)));
        spcMgr = new SpiceManager(GASpiceService.class);
        spcMgr.start(app);
        location = new Location("test");
        location.setLatitude(-6.2);
        location.setLongitude(106.8);
    }

    @After
    public void tearDown() {
        // Stops the manager after each test, so the next test starts its own.
        spcMgr.shouldStop();
    }

    @Test
    public void featuredEventsArriveAsAPage() throws Exception {
        GAPaginationResult<EventList> page = run(new GAEventListFeaturedRequest(app, "1", null, null, null, null, location));
        assertFalse(page.item.getList().isEmpty());
        assertTrue(page.item.getList().get(0).getName().length() > 0);
    }

    @Test
    public void signedInUserListsTheWishlist() throws Exception {
        AuthReturn auth = run(new GALoginRequest(app, "ana@example.com", "secret123", null, null, null));
        LoginStorage storage = new LoginStorage(app);
        storage.user = auth.getUser();
        storage.gooToken = auth.getGooToken();
        storage.save();
        // A new LoginStorage reads back the saved session, so the requests made after this run as
        // this user.
        assertTrue(new LoginStorage(app).isUserLogin());

        Event event = run(new GAEventListFeaturedRequest(app, "1", null, null, null, null, location)).item.getList().get(0);
        assertTrue(run(new GAAddToWishlistRequest(app, event.getId(), "true", location)));

        GAPaginationResult<EventList> wishlist = run(new GAWishListRequest(app, "1", location));
        // The event just added is expected first in the wishlist.
        assertEquals(event.getId(), wishlist.item.getList().get(0).getId());
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws Exception {
        try {
            run(new GALoginRequest(app, "ana@example.com", "not-the-password", null, null, null));
            fail();
        } catch (SpiceException e) {
            // The failure arrives as a SpiceException whose cause is the request's own
            // GAStatusFailedException, and the server's message is on that cause.
            assertTrue(e.getCause() instanceof GAStatusFailedException);
            assertEquals("The e-mail address or password is incorrect.", e.getCause().getMessage());
        }
    }

    private <T> T run(SpiceRequest<T> request) throws Exception {
        // A one-element array lets the anonymous listener hand its result to this method.
        final Object[] out = new Object[1];
        spcMgr.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                out[0] = e;
            }

            @Override
            public void onRequestSuccess(T result) {
                // A null success is stored as a non-null marker so the wait loop below still ends.
                out[0] = result == null ? "null" : result;
            }
        });
        // Waits up to 20 seconds, idling the main looper each round so that callbacks posted to it
        // run; if time runs out, out[0] is still null and null is returned.
        long end = System.currentTimeMillis() + 20000;
        while (out[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Failures are rethrown, so tests can catch them as SpiceException.
        if (out[0] instanceof SpiceException) {
            throw (SpiceException) out[0];
        }
        return (T) out[0];
    }
}
