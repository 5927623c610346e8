/*
 * Exercises the greenDAO session against a Robolectric SQLite database. Rows are built by copying
 * parsed data objects (City, Event) into their generated entities and written in one transaction.
 * They are then read back by a province or province-and-city query and copied into fresh data
 * objects. Each test calls session.clear() between writing and reading, so the query has to load
 * rows from the database instead of the session's identity cache. The event test also relies on
 * insertOrReplace keying on the id, so a second row with the same id overwrites the first instead
 * of adding to it.
 */
package id.co.bralerio.android.daomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    /**
     * Opened anew before each test by openDatabase; every test uses the same database name.
     */
    private DaoSession session;

    @Before
    public void openDatabase() {
        // DevOpenHelper opens a writable database under the given name; newSession builds the DAOs
        // the tests fetch from the session.
        session = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(),
                "bralerio-db").getWritableDb()).newSession();
    }

    /**
     * Builds a GACity row: City.parse reads only id and name from the JSON, and copyTo writes them
     * into the row with the given province id, passing null as the session.
     */
    private static GACity cityRow(String id, String name, String provinceId) throws Exception {
        City city = new City();
        city.parse(new JSONObject().put("id", id).put("name", name));
        GACity row = new GACity();
        city.copyTo(row, null, provinceId);
        return row;
    }

    @Test
    public void citiesAreCachedPerProvinceAndReadBackByName() throws Exception {
        // The way GAMasterLocationStorage stores a page of cities and reads the cache back.
        session.getGACityDao().insertOrReplaceInTx(Arrays.asList(cityRow("3172", "Jakarta Timur", "31"),
                cityRow("3273", "Kota Bandung", "32"), cityRow("3171", "Jakarta Selatan", "31")));
        // Clearing the identity scope forces the query below to read the rows from SQLite instead
        // of returning the entity objects still held in memory.
        session.clear();

        // Two of the three rows have province 31. Ordering by name puts Jakarta Selatan (id 3171)
        // first, even though it was inserted last, ahead of Jakarta Timur.
        List<GACity> rows = session.getGACityDao().queryBuilder()
                .where(GACityDao.Properties.ProvinceId.eq("31")).orderAsc(GACityDao.Properties.Name).list();

        assertEquals(2, rows.size());
        City first = new City();
        first.copyFrom(rows.get(0));
        assertEquals("3171", first.getId());
        assertEquals("Jakarta Selatan", first.getName());
    }

    @Test
    public void eventRowKeepsTheEventAndIsReplacedByItsId() throws Exception {
        // The JSON carries nested category, location and merchant objects plus an image array, so
        // the round trip covers more than flat columns; created_date is given in seconds.
        String json = "{\"id\":\"101\",\"name\":\"Kids Pottery Class\",\"event_type\":\"routine\",\"stock\":\"in stock\","
                + "\"open_hour\":9,\"close_hour\":17,\"rating\":4.5,\"start_from_price\":150000,"
                + "\"start_from_special_price\":120000,\"currency\":\"IDR\",\"my_wishlist\":true,"
                + "\"category\":{\"id\":\"3\",\"category_name\":\"Art\",\"bg_color\":\"#FF8800\"},"
                + "\"created_date\":1700000000,\"is_featured\":true,\"images\":[\"http://h/e101a.jpg\"],"
                + "\"location\":{\"province\":{\"id\":\"31\",\"name\":\"DKI Jakarta\"},"
                + "\"city\":{\"id\":\"3171\",\"name\":\"Jakarta Selatan\"},\"distance\":1830},"
                + "\"merchant\":{\"merchant_name\":\"Clay Studio\",\"is_showing\":true},\"due_day\":2592000}";
        Event event = new Event();
        event.parse(new JSONObject(json));
        List<GAEvent> rows = new ArrayList<>();
        // The same event is copied into two separate rows. Because insertOrReplace keys on the
        // event id, the second overwrites the first, and the size check of 1 below proves it.
        for (int i = 0; i < 2; i++) {
            GAEvent row = new GAEvent();
            // The event's own location (province 31, city 3171) is passed in, and the query below
            // finds the row by exactly those two ids.
            event.copyTo(row, session, event.getLocation());
            rows.add(row);
        }
        session.getGAEventDao().insertOrReplaceInTx(rows);
        session.clear();

        List<GAEvent> cached = session.getGAEventDao().queryBuilder()
                .where(GAEventDao.Properties.ProvinceId.eq("31"), GAEventDao.Properties.CityId.eq("3171")).list();

        assertEquals(1, cached.size());
        Event back = new Event();
        back.copyFrom(cached.get(0));
        assertEquals("Kids Pottery Class", back.getName());
        assertEquals(120000, back.getStartFromSpecialPrice(), 0);
        assertEquals(4.5f, back.getRating(), 0);
        assertTrue(back.isMyWishlist() && back.isFeatured());
        // created_date 1700000000 seconds in the JSON comes back as 1700000000000 milliseconds, so
        // the value is multiplied by 1000 on parse and kept that way through the row.
        assertEquals(1700000000000L, back.getCreatedDate().getTime());
        assertEquals("Art", back.getCategory().getCategoryName());
        // Distance and merchant name come from nested objects, so they only survive if copyTo
        // stores those nested parts and copyFrom rebuilds them.
        assertEquals(1830, back.getLocation().getDistance(), 0);
        assertEquals("Clay Studio", back.getMerchant().getMerchantName());
        assertEquals(2592000L, back.getDueDay());
    }
}
