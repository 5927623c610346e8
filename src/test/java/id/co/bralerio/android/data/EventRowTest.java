/*
 * Parses a sparse event with no type or merchant, an empty category object and two images, and
 * checks modified_date goes from seconds to milliseconds. The event is then stored in a GAEvent
 * row and read back, checking that the name, the images in order and the absent category survive.
 */
package id.co.bralerio.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import id.co.bralerio.android.daomodel.GAEvent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event as the server may send it, kept in its greenDAO row and read back. */
@RunWith(RobolectricTestRunner.class)
public class EventRowTest {

    @Test
    public void eventWithoutTypeCategoryOrMerchantIsStoredWithItsImages() throws Exception {
        Event event = new Event();
        event.parse(new JSONObject("{\"id\":\"7\",\"name\":\"Open Day\",\"category\":{},\"modified_date\":1700000000,"
                + "\"images\":[\"http://h/a.jpg\",\"http://h/b.jpg\"]}"));
        assertEquals(1700000000000L, event.getModifiedDate().getTime());

        GAEvent row = new GAEvent();
        // The session is null and the extra arguments are a null array, so the row is built from
        // the event alone.
        event.copyTo(row, null, (Object[]) null);
        Event back = new Event();
        back.copyFrom(row);
        assertEquals("Open Day", back.getName());
        // An empty category object comes back as null, not as a category with empty fields.
        assertNull(back.getCategory());
        assertEquals(Arrays.asList("http://h/a.jpg", "http://h/b.jpg"), back.getImages());
    }
}
