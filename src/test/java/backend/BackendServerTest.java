// Tests of the stand-in for the app's backend (stubs/server): the rules the app rests on.
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * All tests share one server started once before any of them, so state changed by one test, such
 * as a ticket's stock, stays for the rest of the run.
 */
public class BackendServerTest {

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    /** POSTs a url-encoded form as the app does and returns the envelope. */
    static JSONObject call(String path, String... pairs) throws Exception {
        // The URL and the basic-auth credentials are read from BackendServer's string settings.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.setting("string", "host_url") + "/" + path).openConnection();
        String credentials = BackendServer.setting("string", "http_auth_username") + ":"
                + BackendServer.setting("string", "http_auth_password");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        // Every call carries api_ver and a fixed lat and lon ahead of the given pairs.
        StringBuilder body = new StringBuilder("api_ver=1&lat=-6.2&lon=106.8");
        // pairs is read as key, value, key, value; a trailing key with no value is dropped, and a
        // key may repeat, as ticket[] does below.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The HTTP code is 200 even for refused actions, so each test reads the outcome from the
        // envelope's "status".
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user; returns user_id, goo_token as request pairs. */
    static String[] newSession() throws Exception {
        // The nanoTime in the e-mail gives each call a fresh account, and the password is sent
        // already hashed, as GALoginRequest sends it.
        JSONObject data = call("user/register", "email", "t" + System.nanoTime() + "@example.com",
                "password", "5dba6284fe6f4b615694a6ec08e46428", "first_name", "Test").getJSONObject("data");
        return new String[] {"user_id", data.getJSONObject("user").getString("user_id"), "goo_token", data.getString("goo_token")};
    }

    /**
     * Builds a new array with session first, so the session array itself is not changed and can be
     * reused.
     */
    static String[] with(String[] session, String... more) {
        String[] all = new String[session.length + more.length];
        System.arraycopy(session, 0, all, 0, session.length);
        System.arraycopy(more, 0, all, session.length, more.length);
        return all;
    }

    @Test
    public void pagesCarryNextUntilTheLastOne() throws Exception {
        JSONObject first = call("master/province", "country_code", "ID", "page", "1").getJSONObject("data");
        // Page 1 of the ID provinces holds 10 items and points to page 2; page 2 is the last, so
        // its next is 0, which GAPaginationResult takes as no next page.
        assertEquals(10, first.getJSONArray("province").length());
        assertEquals(2, first.getInt("next"));
        JSONObject second = call("master/province", "country_code", "ID", "page", "2").getJSONObject("data");
        assertTrue(second.getJSONArray("province").length() > 0);
        assertEquals(0, second.getInt("next"));
        // A page past the end is still a success (status 1) with an empty list and next 0, so
        // paging code can stop on either sign.
        JSONObject beyond = call("event/featured", "province_id", "31", "page", "99");
        assertEquals(1, beyond.getInt("status"));
        JSONObject past = beyond.getJSONObject("data");
        assertEquals(0, past.getJSONArray("event").length());
        assertEquals(0, past.getInt("next"));
    }

    @Test
    public void revokedTokenAnswersStatus3() throws Exception {
        String[] session = newSession();
        assertEquals(1, call("wishlist", session).getInt("status"));
        assertEquals(1, call("user/sign_out", session).getInt("status"));
        // After sign-out the same user_id and goo_token get status 3, on change_password as well
        // as on wishlist.
        assertEquals(3, call("wishlist", session).getInt("status"));
        assertEquals(3, call("user/change_password", with(session, "current_password", "a", "new_password", "b")).getInt("status"));
    }

    @Test
    public void ticketsCannotBeOrderedBeyondStock() throws Exception {
        String[] session = newSession();
        JSONObject ticket = call("event/ticket", with(session, "event_id", "108")).getJSONObject("data")
                .getJSONArray("tickets").getJSONObject(0);
        int left = ticket.getInt("stock");
        // Ordering left + 1 copies of the ticket is refused with status 2: with stock 3 the form
        // carries four ticket[] entries.
        String[] tooMany = session;
        for (int i = 0; i <= left; i++) {
            tooMany = with(tooMany, "ticket[]", ticket.getString("id"));
        }
        assertEquals(2, call("order/create", tooMany).getInt("status"));
        // Ordering exactly the remaining stock succeeds; when the stock is already 0 this step is
        // skipped.
        if (left > 0) {
            String[] all = session;
            for (int i = 0; i < left; i++) {
                all = with(all, "ticket[]", ticket.getString("id"));
            }
            assertEquals(1, call("order/create", all).getInt("status"));
        }
        // Either way no stock is left, so a single ticket is refused and the event's stock field
        // reads the string "sold out".
        assertEquals(2, call("order/create", with(session, "ticket[]", ticket.getString("id"))).getInt("status"));
        assertEquals("sold out", call("event/detail", "event_id", "108").getJSONObject("data").getJSONObject("event").getString("stock"));
    }
}
