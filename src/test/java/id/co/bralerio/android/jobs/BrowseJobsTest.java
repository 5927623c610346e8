/*
 * Robolectric tests that drive MainActivity through its browsing flows: the location picker and
 * header, featured and near-me lists with paging and pull to refresh, category tiles, keyword
 * search with filter chips, the event page with sorted reviews, and the wishlist heart and page.
 * Helpers find pages by walking fragment managers, including HomeFragment's child manager, and
 * find rows by their shown text. Because rows load asynchronously, every check first waits with
 * Device.settleUntil or waitForRows. Sign-in state is shared through LoginStorage, which signIn
 * writes directly, so tests that need a user call it before launching or before returning from
 * AuthActivity. The Device.start() call in setUp comes before any of this.
 */
package id.co.bralerio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import id.co.bralerio.android.Device;
import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.daomodel.GACityDao;
import id.co.bralerio.android.daomodel.GAProvinceDao;
import com.sackcentury.shinebuttonlib.ShineButton;

import id.co.bralerio.android.activity.WishlistFragment;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.event.EventActivity;
import id.co.bralerio.android.event.EventListByCategoryActivity;
import id.co.bralerio.android.http.GAAddToWishlistRequest;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GAWishListRequest;
import id.co.bralerio.android.http.GARegisterRequest;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.helper.HelperActivity;
import id.co.bralerio.android.home.CategoryFragment;
import id.co.bralerio.android.home.FeaturedFragment;
import id.co.bralerio.android.home.HomeFragment;
import id.co.bralerio.android.home.NearMeFragment;
import id.co.bralerio.android.location.LocationActivity;
import id.co.bralerio.android.search.SearchFilterActivity;
import id.co.bralerio.android.search.SearchFragment;

/** Where to browse, featured, near me, categories, search, event page, wishlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseJobsTest {

    /**
     * JUnit runs this before every test method, so Device.start() comes before any launch, request
     * or signIn in a test.
     */
    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /** MainActivity opened on a place, as the app relaunches itself after signing out. */
    private static MainActivity mainIn(String provinceId, String provinceName) {
        // An explicit intent against the application context, so no activity has to exist yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The ids and names are spliced in as they are, so they must be plain text without quotes
        // or backslashes. For example, ("31", "DKI Jakarta") gives
        // {"country":"Indonesia","province":{"id":"31","name":"DKI Jakarta"}}.
        intent.putExtra(MainActivity.ARG_ADDRESS, "{\"country\":\"Indonesia\",\"province\":{\"id\":\"" + provinceId
                + "\",\"name\":\"" + provinceName + "\"}}");
        return Device.launch(MainActivity.class, intent);
    }

    /**
     * Looks only at the children of a HomeFragment in the activity's support manager and returns
     * the first child that is an instance of page, so subclasses also match. If there is none it
     * throws an AssertionError, so the test fails with the page's name rather than a later null
     * pointer.
     */
    private static <T extends Fragment> T homePage(MainActivity main, Class<T> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(p)) {
                        return page.cast(p);
                    }
                }
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " on the home tab");
    }

    /**
     * position is a child index inside tab_manager. These tests use 3 for search, 0 to come back
     * home, and 1 for the page that holds the wishlist tabs.
     */
    private static void tapMainTab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.tab_manager)).getChildAt(position).performClick();
        // Lets the work queued by the click run before a caller looks up fragments or views.
        Device.settle();
    }

    /**
     * Unlike homePage, this checks only the top-level fragments, because the search page is not
     * nested under HomeFragment.
     */
    private static SearchFragment searchPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                return (SearchFragment) f;
            }
        }
        throw new AssertionError("no search page");
    }

    private static ListView searchList(MainActivity main) {
        return list(searchPage(main));
    }

    /** The Search tab with the keyword sent, once the given result shows. */
    private static ListView searchFor(MainActivity main, String keyword, String shown) throws Exception {
        // The search tab is opened first, so getSearchView() is the view the page listens to.
        // setQuery with true then submits the keyword rather than only typing it.
        tapMainTab(main, 3);
        main.getSearchView().setQuery(keyword, true);
        ListView results = searchList(main);
        // The method returns only after the given row text is present, so callers can assert on
        // the results right away.
        waitForRows(results, shown);
        return results;
    }

    /** The view under root that shows exactly this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The signed-in state the sign-in screen leaves (signing in itself is tested elsewhere). */
    private static void signIn(String email, boolean register) throws Exception {
        // Calls the register or login request directly on the test thread with a fixed password.
        // Registration needs an email not used before, which is why callers append
        // System.nanoTime().
        Context app = RuntimeEnvironment.getApplication();
        AuthReturn auth = register
                ? new GARegisterRequest(app, email, "secret123", "Tess", "Tester", null, null, null, null, null, null).loadDataFromNetwork()
                : new GALoginRequest(app, email, "secret123", null, null, null).loadDataFromNetwork();
        LoginStorage storage = new LoginStorage(app);
        // The user and gooToken are stored and saved, so activities started afterwards read a
        // signed-in state. An activity that is already open only sees it after it reloads.
        storage.user = auth.getUser();
        storage.gooToken = auth.getGooToken();
        storage.save();
    }

    /** Taps a tab of the home page (the tabs act on their own, with no click listener). */
    private static void tapHomeTab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.view_pager).findViewById(R.id.home_tab_manager)).getChildAt(position).performClick();
        Device.settle();
    }

    private static ListView list(Fragment page) {
        // The fragment's view must already be created, otherwise getView() is null.
        return (ListView) page.getView().findViewById(R.id.event_listView);
    }

    /**
     * Asks the adapter for every position with no recycled view, so rows scrolled off screen are
     * found as well. The returned view is built for inspection; it is not the child on screen.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Device.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps a row once the app has loaded it. */
    private static void pick(ListView list, String text) throws Exception {
        // Waiting first means tapRow never runs against a list that has not loaded the row yet.
        waitForRows(list, text);
        Device.tapRow(list, text);
    }

    private static void waitForRows(final ListView list, final String text) throws Exception {
        // The adapter is checked for null because a list can still lack an adapter before its
        // page's first load completes.
        Device.settleUntil(text, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && Device.rowTexts(list).contains(text);
            }
        });
    }

    @Test
    public void pickingACityShowsItInTheHeaderAndKeepsTheListsInGreenDao() throws Exception {
        // Launched without an address extra, so the place comes only from the picker.
        MainActivity main = Device.launch(MainActivity.class);
        Device.tap(main.findViewById(R.id.location_imageButton));
        LocationActivity picker = Device.followForResult(main, LocationActivity.class);
        // The picker walks three levels, country then province then city, and each pick waits for
        // its level to load.
        pick((ListView) picker.findViewById(R.id.list_view), "Indonesia");
        pick((ListView) picker.findViewById(R.id.list_view), "DKI Jakarta");
        pick((ListView) picker.findViewById(R.id.list_view), "Jakarta Selatan");
        // Choosing the city level finishes the picker by itself; returnResult then hands its
        // result back to main.
        assertTrue(picker.isFinishing());
        Device.returnResult(picker);

        assertEquals("Jakarta Selatan", ((TextView) main.findViewById(R.id.location_button)).getText().toString());
        ListView featured = list(homePage(main, FeaturedFragment.class));
        waitForRows(featured, "Kids Pottery Class");
        List<String> shown = Device.rowTexts(featured);
        // The featured list follows the chosen place, so one event appears and another stays out.
        assertTrue(shown.toString(), shown.contains("Little Chef Cooking Class"));
        assertFalse(shown.toString(), shown.contains("Piano for Beginners"));

        GAApplication app = (GAApplication) main.getApplication();
        // The chosen province is stored in the greenDAO tables exactly once, and its five cities
        // are stored under province id "31".
        assertTrue(app.getDaoSession().getGAProvinceDao().queryBuilder()
                .where(GAProvinceDao.Properties.Name.eq("DKI Jakarta")).count() == 1);
        assertEquals(5, app.getDaoSession().getGACityDao().queryBuilder()
                .where(GACityDao.Properties.ProvinceId.eq("31")).count());

        // After recreation the header must still show the city, so the choice outlives the
        // activity instance.
        main = Device.recreate(main);
        assertEquals("Jakarta Selatan", ((TextView) main.findViewById(R.id.location_button)).getText().toString());
    }

    @Test
    public void featuredShowsCardsPagesOnScrollAndAnEmptyProvince() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        ListView featured = list(homePage(main, FeaturedFragment.class));
        waitForRows(featured, "Kids Pottery Class");
        View card = row(featured, "Junior Football Clinic");
        // A card shows its category, organiser and price. promo_price_textView holds the former
        // price, 200.000 against 175.000.
        assertTrue(Device.texts(card).containsAll(Arrays.asList("Sports", "by Garuda Sports Academy", "IDR 175.000")));
        TextView struck = (TextView) card.findViewById(R.id.promo_price_textView);
        assertEquals("IDR 200.000", struck.getText().toString());
        assertTrue(Device.texts(row(featured, "Science Fun Day")).contains("Free"));
        // Delta 0, so the rating must be exactly 4.
        assertEquals(4f, ((RatingBar) row(featured, "Mangrove Nature Walk").findViewById(R.id.ratingBar)).getRating(), 0f);
        // Watercolour Weekend belongs to a later page, so it must be absent until the list is
        // scrolled to its end.
        assertFalse(Device.rowTexts(featured).contains("Watercolour Weekend"));

        Device.scrollToEnd(featured);
        waitForRows(featured, "Watercolour Weekend");
        // Scrolling loads one further page, not every remaining one, so Planetarium Show stays
        // absent.
        assertFalse(Device.rowTexts(featured).contains("Planetarium Show"));

        // A second activity for province "94" expects the goo_no_result text as a row when the
        // province has no events.
        MainActivity papua = mainIn("94", "Papua");
        ListView empty = list(homePage(papua, FeaturedFragment.class));
        waitForRows(empty, papua.getString(R.string.goo_no_result));
    }

    @Test
    public void nearMeListsEventsByDistanceFromTheDevice() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        tapHomeTab(main, 1);
        ListView near = list(homePage(main, NearMeFragment.class));
        waitForRows(near, "Science Fun Day");

        // Only texts ending in " KM" count as distances. A text starting with "<" counts as 0, and
        // others are parsed after dropping the suffix, so "2 KM" gives 2. A decimal such as "1.5
        // KM" would throw NumberFormatException.
        List<Integer> km = new ArrayList<>();
        for (String text : Device.rowTexts(near)) {
            if (text.endsWith(" KM")) {
                km.add(text.startsWith("<") ? 0 : Integer.parseInt(text.replace(" KM", "")));
            }
        }
        // The first page is expected to carry exactly ten distance labels.
        assertEquals(10, km.size());
        List<Integer> sorted = new ArrayList<>(km);
        Collections.sort(sorted);
        // Equal to its own sorted copy means the distances never decrease down the list.
        assertEquals(sorted, km);
        assertTrue(Device.texts(row(near, "Science Fun Day")).contains("2 KM"));
        assertTrue(Device.texts(row(near, "Mini Golf Adventure")).contains("9 KM"));

        // the next page follows the first, also after a pull to refresh
        Device.scrollToEnd(near);
        waitForRows(near, "Mangrove Nature Walk");
        // A count of 1 shows that page 2 was appended without repeating page 1.
        assertEquals(1, Collections.frequency(Device.rowTexts(near), "Science Fun Day"));
        pullToRefresh(near);
        // The refresh drops the loaded second page, and scrolling again must load it once more
        // without duplicates.
        assertFalse(Device.rowTexts(near).contains("Mangrove Nature Walk"));
        Device.scrollToEnd(near);
        waitForRows(near, "Mangrove Nature Walk");
        assertEquals(1, Collections.frequency(Device.rowTexts(near), "Science Fun Day"));
    }

    /** Pulls a list down from its top with a finger, as a user does to refresh it. */
    private static void pullToRefresh(ListView list) throws Exception {
        // The list is moved to its top first, because a pull-down only refreshes from there.
        list.setSelection(0);
        Device.settle();
        // The list's parent is taken to be the swipe layout that reacts to the drag.
        ViewGroup swipe = (ViewGroup) list.getParent();
        // Drags down from 10% to 90% of the swipe layout's height.
        Device.drag(swipe, 0.1f, 0.9f);
        // the spinner's animation ends (frames are not drawn here), and its end tells the app
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                end.invoke(swipe.getChildAt(i));
            }
        }
        Device.settle();
    }

    @Test
    public void nearMeWaitsForAFixOnceHoweverOftenTheAppReturns() throws Exception {
        // no fix yet while the app leaves and returns twice; one page 1 then comes, and page 2 after it
        Device.loseFix();
        MainActivity main = mainIn("31", "DKI Jakarta");
        tapHomeTab(main, 1);
        Device.leaveAndReturn(main);
        Device.leaveAndReturn(main);
        Device.setLocation(Device.LAT, Device.LON);
        // Lets a second pass after the fix arrives. Both pages must then load in order, the second
        // only after scrolling.
        Device.passTime(1000);
        ListView near = list(homePage(main, NearMeFragment.class));
        waitForRows(near, "Science Fun Day");
        Device.scrollToEnd(near);
        waitForRows(near, "Mangrove Nature Walk");
    }

    @Test
    public void aCategoryOpensItsEventsInTheChosenPlace() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        tapHomeTab(main, 2);
        final RecyclerView tiles = (RecyclerView) homePage(main, CategoryFragment.class).getView()
                .findViewById(R.id.category_recyclerView);
        Device.settleUntil("categories", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for all six categories and for more than one tile laid out, because child
                // 1 is tapped next.
                return tiles.getAdapter().getItemCount() == 6 && tiles.getChildCount() > 1;
            }
        });
        assertTrue(Device.texts(tiles).containsAll(Arrays.asList("Art & Craft", "Sports")));
        // Child index 1 is the Sports tile here, which the title assertion confirms.
        Device.tap(tiles.getChildAt(1));

        EventListByCategoryActivity sports = Device.follow(main, EventListByCategoryActivity.class);
        assertEquals("Sports", ((TextView) sports.findViewById(R.id.title)).getText().toString());
        ListView events = (ListView) sports.findViewById(R.id.event_listView);
        waitForRows(events, "Junior Football Clinic");
        List<String> shown = Device.rowTexts(events);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Little Swimmers", "Mini Golf Adventure")));
        // Events from another place (the surf school) and from another category (Science Fun Day)
        // must both stay out of the list.
        assertFalse(shown.toString(), shown.contains("Kuta Surf School for Kids"));
        assertFalse(shown.toString(), shown.contains("Science Fun Day"));
    }

    @Test
    public void withoutAChosenLocationACategoryAsksForOne() throws Exception {
        // With no address extra and nothing picked, no location is chosen.
        MainActivity main = Device.launch(MainActivity.class);
        tapHomeTab(main, 2);
        final RecyclerView tiles = (RecyclerView) homePage(main, CategoryFragment.class).getView()
                .findViewById(R.id.category_recyclerView);
        Device.settleUntil("categories", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only one laid-out tile is needed, because child 0 is tapped.
                return tiles.getChildCount() > 0;
            }
        });
        Device.tap(tiles.getChildAt(0));
        HelperActivity error = Device.follow(main, HelperActivity.class);
        // With no place chosen, tapping a category opens HelperActivity with the no_location
        // message instead of an event list.
        assertEquals(main.getString(R.string.no_location),
                ((TextView) error.findViewById(R.id.error_textView)).getText().toString());
    }

    /** Opens the search page's filter screen and taps the row of its list with the given id once it shows. */
    private static SearchFilterActivity openFilterAndTap(MainActivity main, int listId, final String row) throws Exception {
        // listId chooses which list on the filter screen is searched, such as the category,
        // interest or age list.
        Device.tap(main.getFilterButton());
        SearchFilterActivity filter = Device.followForResult(main, SearchFilterActivity.class);
        final View list = filter.findViewById(listId);
        Device.settleUntil(row, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the row's text is present anywhere under the list, so that withText
                // can then find the view to tap.
                return Device.texts(list).contains(row);
            }
        });
        Device.tap(withText(list, row));
        return filter;
    }

    /** Chooses a place on the filter screen through the location picker. */
    private static void filterPlace(SearchFilterActivity filter, String province, String city) throws Exception {
        // Uses the same three-level picker as the main header. Its result goes back to the filter
        // screen, not to MainActivity.
        Device.tap(filter.findViewById(R.id.button_select_location));
        LocationActivity picker = Device.followForResult(filter, LocationActivity.class);
        pick((ListView) picker.findViewById(R.id.list_view), "Indonesia");
        pick((ListView) picker.findViewById(R.id.list_view), province);
        pick((ListView) picker.findViewById(R.id.list_view), city);
        Device.returnResult(picker);
    }

    @Test
    public void searchByKeywordNarrowedByFilterChipsThatCanBeRemoved() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        ListView results = searchFor(main, "kids", "Kuta Surf School for Kids");
        // The keyword "kids" matches across places and categories, but not Junior Football Clinic.
        assertTrue(Device.rowTexts(results).containsAll(Arrays.asList("Kids Pottery Class", "Kids Ballet Show",
                "Batik Painting for Kids", "Science Fun Day")));
        assertFalse(Device.rowTexts(results).contains("Junior Football Clinic"));

        SearchFilterActivity filter = openFilterAndTap(main, R.id.recycler_view_category, "Art & Craft");
        // "All Cities" picks the whole province, so the location chip shows the province name.
        filterPlace(filter, "DI Yogyakarta", "All Cities");
        assertEquals("DI Yogyakarta", ((TextView) filter.findViewById(R.id.value_select_location)).getText().toString());
        Device.tap(filter.findViewById(R.id.button_apply_filter));
        Device.returnResult(filter);

        View page = searchPage(main).getView();
        assertEquals("Art & Craft", ((TextView) page.findViewById(R.id.selected_filter_category_value)).getText().toString());
        assertEquals("DI Yogyakarta", ((TextView) page.findViewById(R.id.selected_filter_location_value)).getText().toString());
        // No interest was chosen, so its chip stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.selected_filter_interest).getVisibility());
        results = searchList(main);
        waitForRows(results, "Batik Painting for Kids");
        // The category plus the province remove Kids Pottery Class, which the later removal of the
        // place chip brings back.
        assertFalse(Device.rowTexts(results).contains("Kids Pottery Class"));

        // Deleting the location chip hides it and searches again with the category only. That is
        // why Kids Pottery Class returns while Kids Ballet Show stays out.
        Device.tap(page.findViewById(R.id.selected_filter_location_delete));
        assertEquals(View.GONE, page.findViewById(R.id.selected_filter_location).getVisibility());
        waitForRows(results, "Kids Pottery Class");
        assertFalse(Device.rowTexts(results).contains("Kids Ballet Show"));

        main.getSearchView().setQuery("zzz", true);
        // A keyword with no matches shows activity_not_found as a row.
        waitForRows(results, main.getString(R.string.activity_not_found));

        tapMainTab(main, 0);
        // The search view is hidden again once the home tab is shown.
        assertEquals(View.GONE, main.getSearchView().getVisibility());
    }

    @Test
    public void resetDropsTheChosenFiltersBeforeApplying() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        tapMainTab(main, 3);
        SearchFilterActivity filter = openFilterAndTap(main, R.id.recycler_view_interest, "Dance");
        Device.tap(withText(filter.findViewById(R.id.recycler_view_age), "3-5 Years"));
        // Reset comes after choosing Dance and an age, so neither may reach the search page once
        // Apply is tapped.
        Device.tap(filter.findViewById(R.id.button_reset));
        Device.tap(filter.findViewById(R.id.button_apply_filter));
        Device.returnResult(filter);

        View page = searchPage(main).getView();
        assertEquals(View.GONE, page.findViewById(R.id.selected_filter_interest).getVisibility());
        // A cleared age shows "All Age", and the unfiltered results include Junior Football
        // Clinic.
        assertEquals("All Age", ((TextView) page.findViewById(R.id.selected_filter_age_value)).getText().toString());
        waitForRows(searchList(main), "Junior Football Clinic");
    }

    @Test
    public void theTappedRowsAreTheFiltersSentNotTheFirstOnes() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        tapMainTab(main, 3);
        // Outdoor, 6-8 Years and Kota Bandung are chosen on purpose, so the chips and results show
        // whether the tapped rows were sent.
        SearchFilterActivity filter = openFilterAndTap(main, R.id.recycler_view_category, "Outdoor");
        Device.tap(withText(filter.findViewById(R.id.recycler_view_age), "6-8 Years"));
        filterPlace(filter, "Jawa Barat", "Kota Bandung");
        Device.tap(filter.findViewById(R.id.button_apply_filter));
        Device.returnResult(filter);

        View page = searchPage(main).getView();
        assertEquals("Outdoor", ((TextView) page.findViewById(R.id.selected_filter_category_value)).getText().toString());
        assertEquals("6-8 Years", ((TextView) page.findViewById(R.id.selected_filter_age_value)).getText().toString());
        assertEquals("Kota Bandung", ((TextView) page.findViewById(R.id.selected_filter_location_value)).getText().toString());
        ListView results = searchList(main);
        waitForRows(results, "Bandung Zoo Explorer");
        // Bogor Botanical Garden Picnic is left out by the city, so a result from another city
        // must not appear.
        assertFalse(Device.rowTexts(results).contains("Bogor Botanical Garden Picnic"));
    }

    @Test
    public void scrollingToTheEndOfTheResultsShowsTheNextPage() throws Exception {
        // The keyword "and" matches more than one page of results.
        ListView results = searchFor(mainIn("31", "DKI Jakarta"), "and", "Kids Pottery Class");
        Device.scrollToEnd(results);
        waitForRows(results, "Batik Painting for Kids");
        // Kids Pottery Class appears once, so the next page is appended without repeating the
        // first.
        assertEquals(1, Collections.frequency(Device.rowTexts(results), "Kids Pottery Class"));
        // The view at the adapter's final position must be GONE once the next page has loaded.
        assertEquals(View.GONE, results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results).getVisibility());
    }

    /**
     * The three review texts of this event in highest-first order, which is both the default and
     * what sort_by_highest restores.
     */
    private static final String[] REVIEWS_106 = {"Budi loved the crabs. Go early, it gets hot.",
            "Nice guide, bring mosquito spray.", "Good walk but the boardwalk was crowded."};

    /**
     * Keeps only those three texts, in the order the page shows them, ignoring every other row.
     */
    private static List<String> reviewOrder(ListView page) {
        List<String> out = new ArrayList<>();
        for (String text : Device.rowTexts(page)) {
            if (Arrays.asList(REVIEWS_106).contains(text)) {
                out.add(text);
            }
        }
        return out;
    }

    @Test
    public void anEventCardOpensItsPageWithDetailsAndSortedReviews() throws Exception {
        // Signs in before launch, so the event page shows the signed-in user's name among its
        // rows.
        signIn("ana@example.com", false);
        MainActivity main = mainIn("31", "DKI Jakarta");
        ListView featured = list(homePage(main, FeaturedFragment.class));
        waitForRows(featured, "Mangrove Nature Walk");
        Device.tapRow(featured, "Mangrove Nature Walk");

        EventActivity event = Device.follow(main, EventActivity.class);
        assertEquals("Mangrove Nature Walk", ((TextView) event.findViewById(R.id.title)).getText().toString());
        final ListView page = (ListView) event.findViewById(R.id.event_listView);
        // Waits until all three reviews are shown before the order is compared.
        Device.settleUntil("reviews", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reviewOrder(page).size() == 3;
            }
        });
        List<String> shown = Device.rowTexts(page);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("by Green Trails", "Jakarta Utara, DKI Jakarta",
                "IDR 60.000", "in stock", "A guided boardwalk walk through the mangroves, with crab spotting.", "Ana Putri")));
        // Adapter position 1 holds the event's rating bar, and position 3 holds the sort controls.
        assertEquals(4f, ((RatingBar) page.getAdapter().getView(1, null, page).findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(Arrays.asList(REVIEWS_106), reviewOrder(page));

        View sortRow = page.getAdapter().getView(3, null, page);
        Device.tap(sortRow.findViewById(R.id.sort_button));
        Device.tap(sortRow.findViewById(R.id.sort_by_lowest));
        // Lowest first must give exactly the reverse of the highest-first order.
        assertEquals(Arrays.asList(REVIEWS_106[2], REVIEWS_106[1], REVIEWS_106[0]), reviewOrder(page));
        Device.tap(sortRow.findViewById(R.id.sort_by_highest));
        assertEquals(Arrays.asList(REVIEWS_106), reviewOrder(page));
    }

    private static List<String> wishlistAtServer() throws Exception {
        // The device's coordinates are passed with the wishlist request, just as for adding to it.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(Device.LAT);
        here.setLongitude(Device.LON);
        List<String> names = new ArrayList<>();
        EventList list = new GAWishListRequest(RuntimeEnvironment.getApplication(), "1", here).loadDataFromNetwork().item;
        // A null item list gives an empty name list, which lets an empty wishlist be compared with
        // an empty ArrayList.
        for (int i = 0; list != null && i < list.getList().size(); i++) {
            names.add(list.getList().get(i).getName());
        }
        return names;
    }

    @Test
    public void theHeartAsksToSignInThenAddsAndRemovesTheEvent() throws Exception {
        MainActivity main = mainIn("31", "DKI Jakarta");
        ListView featured = list(homePage(main, FeaturedFragment.class));
        waitForRows(featured, "Kids Ballet Show");
        Device.tapRow(featured, "Kids Ballet Show");
        EventActivity event = Device.follow(main, EventActivity.class);
        ShineButton heart = (ShineButton) event.findViewById(R.id.wishlist_button);
        // Signed out, the tap leaves the heart unchecked and opens AuthActivity for a result.
        Device.tap(heart);
        assertFalse(heart.isChecked());
        AuthActivity auth = Device.followForResult(event, AuthActivity.class);

        // A new account is registered, so its wishlist starts empty and the server list afterwards
        // holds only this event.
        signIn("heart" + System.nanoTime() + "@example.com", true);
        Device.returnResult(auth);
        // The heart is looked up again after returning, instead of reusing the earlier reference.
        heart = (ShineButton) event.findViewById(R.id.wishlist_button);
        Device.tap(heart);
        assertTrue(heart.isChecked());
        assertEquals(Arrays.asList("Kids Ballet Show"), wishlistAtServer());
        // After leaving and returning, the heart must still be checked, so its state is reloaded
        // rather than lost.
        Device.leaveAndReturn(event);
        heart = (ShineButton) event.findViewById(R.id.wishlist_button);
        assertTrue(heart.isChecked());

        Device.tap(heart);
        assertFalse(heart.isChecked());
        // Unchecking removes the event at the server too, leaving an empty list.
        assertEquals(new ArrayList<String>(), wishlistAtServer());
    }

    /** Waits for the featured cards, then Kids Ballet Show is wished for elsewhere (the cards don't know). */
    private static ListView cardsOlderThanTheWish(MainActivity main) throws Exception {
        // The cards load first. Event "107" is then added through a direct request, so the loaded
        // card data predates the wish.
        ListView featured = list(homePage(main, FeaturedFragment.class));
        waitForRows(featured, "Kids Ballet Show");
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(Device.LAT);
        here.setLongitude(Device.LON);
        new GAAddToWishlistRequest(main, "107", "true", here).loadDataFromNetwork();
        return featured;
    }

    @Test
    public void theHeartShowsTheServersStateWhenTheCardIsOlder() throws Exception {
        signIn("older" + System.nanoTime() + "@example.com", true);
        MainActivity main = mainIn("31", "DKI Jakarta");
        Device.tapRow(cardsOlderThanTheWish(main), "Kids Ballet Show");
        EventActivity event = Device.follow(main, EventActivity.class);
        // The event page must show the heart checked, matching the server rather than the older
        // card.
        assertTrue(((ShineButton) event.findViewById(R.id.wishlist_button)).isChecked());
    }

    @Test
    public void aLateLocationFixStillLoadsTheEventsDetails() throws Exception {
        signIn("late" + System.nanoTime() + "@example.com", true);
        MainActivity main = mainIn("31", "DKI Jakarta");
        ListView featured = cardsOlderThanTheWish(main);
        // The device loses its fix; it comes back only after the event page has waited over a second.
        Device.loseFix();
        Device.tapRow(featured, "Kids Ballet Show");
        EventActivity event = Device.follow(main, EventActivity.class);
        // 1500 ms pass before the fix returns, then 1000 ms more for the page to load with it.
        Device.passTime(1500);
        Device.setLocation(Device.LAT, Device.LON);
        Device.passTime(1000);
        ListView page = (ListView) event.findViewById(R.id.event_listView);
        // Adapter position 2 holds the wishlist heart. It being checked shows the details still
        // loaded after the late fix.
        assertTrue(((ShineButton) page.getAdapter().getView(2, null, page).findViewById(R.id.wishlist_button)).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWishlistPageListsTheUsersEventsAndOpensThem() throws Exception {
        signIn("wish" + System.nanoTime() + "@example.com", true);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(Device.LAT);
        here.setLongitude(Device.LON);
        // Event "104" is wished for through a direct request for a newly registered user before
        // the app starts.
        new GAAddToWishlistRequest(RuntimeEnvironment.getApplication(), "104", "true", here).loadDataFromNetwork();

        MainActivity main = mainIn("31", "DKI Jakarta");
        tapMainTab(main, 1);
        ((ViewGroup) main.findViewById(R.id.activity_tab_manager)).getChildAt(2).performClick();
        Device.settle();
        ListView wishlist = null;
        // Checks the child fragments of every top-level fragment. If there are several, the last
        // WishlistFragment found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof WishlistFragment) {
                    wishlist = list(page);
                }
            }
        }
        waitForRows(wishlist, "Piano for Beginners");
        // Kids Ballet Show is absent because this user never wished for it.
        assertFalse(Device.rowTexts(wishlist).contains("Kids Ballet Show"));
        // The row's picture has a white wedge in its top-right corner, behind the wishlist star.
        View arc = wishlist.getChildAt(0).findViewById(R.id.arc_view);
        // Needs arc_view laid out, because createBitmap rejects a width or height of 0. NATIVE
        // graphics mode makes draw produce real pixels.
        Bitmap drawn = Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(drawn));
        // The pixel at the center of arc_view must be white.
        assertEquals(Color.WHITE, drawn.getPixel(arc.getWidth() / 2, arc.getHeight() / 2));
        Device.tapRow(wishlist, "Piano for Beginners");
        EventActivity event = Device.follow(main, EventActivity.class);
        assertEquals("Piano for Beginners", ((TextView) event.findViewById(R.id.title)).getText().toString());
        // The opened event's heart must start checked because it is on this user's wishlist.
        assertTrue(((ShineButton) event.findViewById(R.id.wishlist_button)).isChecked());
    }
}
