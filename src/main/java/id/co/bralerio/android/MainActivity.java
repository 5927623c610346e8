/*
 * Main screen of the app: a four-page pager (home, activities, account, search) with a row of tab
 * views kept in step with it, and a header that changes with the page. The user's chosen location
 * comes from LocationActivity results or from the launching intent. It is saved into and restored
 * from instance state, and shown on the location button. Paging or tapping to the activities or
 * account page opens AuthActivity when no user is signed in, and a cancelled sign-in sends the
 * user back to home in onResume. Sign-out waits for a device location, sends a request through the
 * SpiceManager, clears login storage and relaunches this activity as a fresh task.
 */
package id.co.bralerio.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.activity.ActivityFragment;
import id.co.bralerio.android.activity.PastFragment;
import id.co.bralerio.android.activity.UpcomingFragment;
import id.co.bralerio.android.activity.WishlistFragment;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.event.EventActivity;
import id.co.bralerio.android.event.EventListByCategoryActivity;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.home.CategoryFragment;
import id.co.bralerio.android.home.FeaturedFragment;
import id.co.bralerio.android.home.HomeFragment;
import id.co.bralerio.android.home.NearMeFragment;
import id.co.bralerio.android.http.GASignOutRequest;
import id.co.bralerio.android.location.LocationActivity;
import id.co.bralerio.android.search.SearchFragment;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.user.AccountFragment;
import id.co.bralerio.android.view.GACustomSearchView;
import id.co.bralerio.android.view.GACustomViewPager;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAHomepageTabItemView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GABasicActivity
        implements HomeFragment.OnFragmentInteractionListener,
        AccountFragment.OnFragmentInteractionListener, ActivityFragment.OnFragmentInteractionListener, CategoryFragment.OnFragmentInteractionListener, FeaturedFragment.OnFragmentInteractionListener, NearMeFragment.OnFragmentInteractionListener, UpcomingFragment.OnFragmentInteractionListener, PastFragment.OnFragmentInteractionListener, WishlistFragment.OnFragmentInteractionListener {

    /**
     * Request code for LocationActivity, which both location buttons open; onActivityResult reads
     * the picked country, province and city only for this code.
     */
    private static final int REQ_LOCATION_CHANGE = 1;
    /**
     * Intent extra holding a JSON location that the launching intent may carry; onCreate parses
     * it, and the sign-out relaunch writes it.
     */
    public static final String ARG_ADDRESS = "location";
    public static final String RESULT_EXTRA_DATA_DEEPLINK = "deeplink";

    /**
     * These three keys name the extras in a LocationActivity result and are reused as the
     * instance-state keys in onSaveInstanceState and onCreate.
     */
    public static final String RESULT_COUNTRY = "country";
    public static final String RESULT_PROVINCE = "province";
    public static final String RESULT_CITY = "city";
    private Button locationButton;
    /**
     * Bitmap cache created in onCreate and handed out through getCache. With LruCache's default
     * sizeOf, each entry counts as one, so the limit set in onCreate is an entry count.
     */
    private LruCache<String,Bitmap> cache;
    public View loadingView;
    private GACustomSearchView searchView;
    private Button saveButton;
    private Button filterButton;
    private ImageView logo;

    private LinearLayout tabManager;
    private ImageButton locationImageButton;
    private GAGothamRoundedBoldTextView titleTextView;

    public LruCache<String, Bitmap> getCache() {
        return cache;
    }

    public boolean[] getUpdated() {
        return updated;
    }

    /**
     * The index must be 0 to 3, matching the four flags below; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setUpdated(boolean updated, int i) {
        this.updated[i] = updated;
    }

    /**
     * One flag per pager page, read through getUpdated; a successful sign-in sets every flag to
     * true.
     */
    private boolean[] updated = new boolean[]{false, false, false, false};
    /**
     * Indexed by pager position minus one, so position 1 shows ACTIVITIES, 2 PROFILE and 3 SEARCH;
     * position 0 has no title.
     */
    public static final String[] TITLE_NAME = {"ACTIVITIES", "PROFILE", "SEARCH"};

    public void setCache(LruCache<String, Bitmap> cache) {
        this.cache = cache;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public Button getFilterButton() {
        return filterButton;
    }

    public GACustomSearchView getSearchView() {
        return searchView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of country, province and city is set when its extra is present and cleared when it
        // is absent. A result carrying only a country therefore drops any province and city picked
        // before.
        if (requestCode == REQ_LOCATION_CHANGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if(currentGALocation == null)
                    {
                        currentGALocation = new Location();
                    }

                    if (data.hasExtra(RESULT_COUNTRY)) {
                        String country = data.getStringExtra(RESULT_COUNTRY);
                        currentGALocation.setCountry(country);
                    }
                    else
                    {
                        currentGALocation.setCountry(null);
                    }

                    if (data.hasExtra(RESULT_PROVINCE)) {
                        String provinceJson = data
                                .getStringExtra(RESULT_PROVINCE);
                        Province p = new Province();

                        try {
                            // If the JSON fails to parse, the error is only printed and the fresh,
                            // unfilled Province is still stored below.
                            p.parse(new JSONObject(provinceJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        currentGALocation.setProvince(p);
                    }
                    else
                    {
                        currentGALocation.setProvince(null);
                    }

                    if (data.hasExtra(RESULT_CITY)) {
                        if(currentGALocation == null){
                            currentGALocation = new Location();
                        }
                        String cityJson = data.getStringExtra(RESULT_CITY);

                        City c = new City();

                        try {
                            c.parse(new JSONObject(cityJson));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        currentGALocation.setCity(c);
                    }
                    else
                    {
                        currentGALocation.setCity(null);
                    }

                    // The new location is shared with the application object as well as kept here,
                    // then shown on the location button.
                    GAApplication application = (GAApplication) getApplication();
                    application.setGooLocation(currentGALocation);
                    setLocationTitle(this.currentGALocation);
                }
            }
        }

        // REQ_SIGN_IN is the request code whenever AuthActivity is opened for tabs 1 and 2. A cancel
        // is only flagged here and handled in onResume, because onActivityResult runs before the
        // activity resumes.
        if(requestCode == GAHelper.REQ_SIGN_IN)
        {
            if(resultCode == RESULT_CANCELED)
            {
                isCanceled = true;
            }
            else if(resultCode == RESULT_OK)
            {
                // Sets every page's flag, one per page of the adapter's count, so each page can
                // tell that the signed-in user changed.
                if(viewPager != null && viewPager.getAdapter() != null){
                    GAFragmentPagerAdapter pagerAdapter = (GAFragmentPagerAdapter) viewPager.getAdapter();
                    for (int i=0;i<pagerAdapter.getCount();i++)
                    {
                        updated[i] = true;
                    }
                }

            }
        }
        // Called last, after this activity has handled both request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null until a location arrives from the intent, saved state or LocationActivity;
     * onCategorySelected refuses to continue while it is null.
     */
    private Location currentGALocation;

    public Location getCurrentGALocation() {
        return currentGALocation;
    }

    public GACustomViewPager getViewPager() {
        return viewPager;
    }

    private GACustomViewPager viewPager;

    public boolean ismProtectFromCheckedChange() {
        return mProtectFromCheckedChange;
    }

    public void setmProtectFromCheckedChange(boolean mProtectFromCheckedChange) {
        this.mProtectFromCheckedChange = mProtectFromCheckedChange;
    }

    /**
     * Re-entry guard: onCheckedChanged sets it while it changes tab check states, and a nested
     * call made meanwhile returns -1 at once.
     */
    private boolean mProtectFromCheckedChange = false;
    /**
     * Set by movePagerToTabItemPosition around its setCurrentItem call. While it is set,
     * onPageSelected skips tab syncing and the sign-in check, because the caller has already
     * handled both.
     */
    private boolean mProtectFromPagerChange = false;

    public boolean ismProtectFromPagerChange() {
        return mProtectFromPagerChange;
    }

    public void setmProtectFromPagerChange(boolean mProtectFromPagerChange) {
        this.mProtectFromPagerChange = mProtectFromPagerChange;
    }

    /**
     * A tabId of -1 means no tab: the previous tab is unchecked and nothing new is checked.
     * Selecting the tab that is already checked returns early, so nothing changes.
     */
    public void setSelectedTab(int tabId) {
        if (tabId != -1) {
            if (tabId == checkedId) {
                return;
            }
        }

        if (checkedId != -1) {
            setCheckedStateForTab(checkedId, false);
        }

        if (tabId != -1) {
            setCheckedStateForTab(tabId, true);
        }

        setCheckedId(tabId);

        GAFragmentPagerAdapter pagerAdapter = (GAFragmentPagerAdapter) viewPager.getAdapter();

        // The tab id is passed as the pager position. getFragment returns a fragment only when
        // instantiateItem has recorded a tag under that key, so a null result skips the search
        // focus.
        Fragment fragment = pagerAdapter.getFragment(tabId);
        if(fragment != null)
        {
            if(fragment instanceof SearchFragment)
            {
                ((SearchFragment) fragment).focusSearchIfListEmpty();
            }
        }
    }

    /**
     * Shows the most specific name present: city, else province, else country. For example, a
     * location with a province and no city shows the province name. If all three are null, or the
     * location itself is null, the button keeps its current text.
     */
    private void setLocationTitle(Location nLocation){
        if(nLocation != null)
        {
            if(nLocation.getCity() != null)
            {
                locationButton.setText(nLocation.getCity().getName());
            }
            else
            {
                if(nLocation.getProvince() != null)
                {
                    locationButton.setText(nLocation.getProvince().getName());
                }
                else
                {
                    if(nLocation.getCountry() != null)
                    {
                        locationButton.setText(nLocation.getCountry());
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // Country is saved as a plain string, while province and city are saved through toString.
        // onCreate parses those two back as JSON, so their toString output must be JSON for the
        // restore to succeed.
        if (currentGALocation != null) {
            if(currentGALocation.getCountry() != null){
                outState.putString(RESULT_COUNTRY, currentGALocation.getCountry().toString());
            }

            if(currentGALocation.getProvince() != null){
                outState.putString(RESULT_PROVINCE, currentGALocation.getProvince().toString());
            }

            if(currentGALocation.getCity() != null){
                outState.putString(RESULT_CITY, currentGALocation.getCity().toString());
            }
        }
    }

    private Intent intent;
    private LoginStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadingView = findViewById(R.id.loadingView);

        tabManager = (LinearLayout) findViewById(R.id.tab_manager);
        viewPager = (GACustomViewPager) findViewById(R.id.view_pager);
        locationButton = (Button) findViewById(R.id.location_button);
        locationImageButton = (ImageButton) findViewById(R.id.location_imageButton);
        titleTextView = (GAGothamRoundedBoldTextView)findViewById(R.id.title_textView);
        saveButton = (Button) findViewById(R.id.save_profile_button);
        searchView = (GACustomSearchView) findViewById(R.id.search_view);
        filterButton = (Button) findViewById(R.id.filter_search_button);
        logo = (ImageView) findViewById(R.id.logo);
        // Created fresh on every onCreate, so cached bitmaps do not survive the activity being
        // recreated.
        cache = new LruCache<String,Bitmap>(4194304);

        viewPager.setAdapter(new GAFragmentPagerAdapter(getSupportFragmentManager()));

        intent = getIntent();

        // Kept non-null, so the sign-out relaunch can fall back to it when no location was ever
        // chosen.
        location = new Location();

        // currentGALocation is replaced only if the JSON parses; on a parse error it stays as the
        // empty Location created just above.
        if (intent.hasExtra(ARG_ADDRESS)) {
            String addressJson = intent.getStringExtra(ARG_ADDRESS);

            if (currentGALocation == null) {
                currentGALocation = new Location();
            }

            try {
                location.parse(new JSONObject(addressJson));
                currentGALocation = location;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Removed after it is read, so a later read of this same intent object does not apply
            // the address again.
            intent.removeExtra(ARG_ADDRESS);
        }

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                startActivityForResult(intent, REQ_LOCATION_CHANGE);
            }
        });

        locationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                startActivityForResult(intent, REQ_LOCATION_CHANGE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // For a page that already exists, FragmentStatePagerAdapter's instantiateItem
                // returns that fragment instead of creating one. This is how the submitted query
                // reaches the live search page.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                if(fragment != null)
                {
                    if(fragment instanceof  SearchFragment)
                    {
                        ((SearchFragment) fragment).onSearch(query);
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the search view's default handling;
                // queries only reach SearchFragment on submit.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Worked outcome after both passes. Position 0 shows logo, location buttons and
                // title. Position 1 shows the title and location buttons. Position 2 adds the save
                // button. Position 3 sets the title to SEARCH but then hides it, showing only the
                // search view and filter.
                if (position == 0) {
                    MainActivity.this.locationButton.setVisibility(View.VISIBLE);
                    MainActivity.this.locationImageButton.setVisibility(View.VISIBLE);
                    MainActivity.this.logo.setVisibility(View.VISIBLE);
                    MainActivity.this.titleTextView.setVisibility(View.GONE);
                }
                else{
                    MainActivity.this.locationButton.setVisibility(View.GONE);
                    MainActivity.this.locationImageButton.setVisibility(View.GONE);
                    MainActivity.this.logo.setVisibility(View.GONE);
                    MainActivity.this.titleTextView.setVisibility(View.VISIBLE);
                    MainActivity.this.titleTextView.setText(TITLE_NAME[position-1]);
                }

                // This second pass overrides the header set above. Account shows the save button,
                // search shows the search view and filter, and every other page hides the search
                // view and both buttons.
                if(position == 2)
                {
                    MainActivity.this.locationButton.setVisibility(View.VISIBLE);
                    MainActivity.this.titleTextView.setVisibility(View.VISIBLE);
                    MainActivity.this.locationImageButton.setVisibility(View.VISIBLE);
                    MainActivity.this.saveButton.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                }
                else if (position == 3)
                {
                    MainActivity.this.locationButton.setVisibility(View.GONE);
                    MainActivity.this.titleTextView.setVisibility(View.GONE);
                    MainActivity.this.locationImageButton.setVisibility(View.GONE);
                    MainActivity.this.saveButton.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    MainActivity.this.locationButton.setVisibility(View.VISIBLE);
                    MainActivity.this.titleTextView.setVisibility(View.VISIBLE);
                    MainActivity.this.locationImageButton.setVisibility(View.VISIBLE);
                    MainActivity.this.saveButton.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                }
                if (!mProtectFromPagerChange) {
                    // Tab children are assumed to be in pager order, so the child at the page's
                    // position is the tab that gets checked.
                    GAHomepageTabItemView view = (GAHomepageTabItemView) tabManager.getChildAt(position);
                    onCheckedChanged(view, true);

                    Fragment fragment = ((GAFragmentPagerAdapter) viewPager.getAdapter()).getFragment(position);

                    // The home fragment's onResume is called directly whenever the user returns to
                    // page 0, so it refreshes on each visit.
                    if(position == 0 && fragment != null)
                        fragment.onResume();

                    // The activities and account pages require a signed-in user. Otherwise login
                    // is requested with REQ_SIGN_IN.
                    if(position == 1 || position == 2)
                    {
                        // The storage is replaced before each check, so the login state is read
                        // fresh rather than from an earlier instance.
                        storage = new LoginStorage(getApplicationContext());
                        if(!storage.isUserLogin()) {
                            Intent intent = new Intent(MainActivity.this, AuthActivity.class);
                            startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each tab view gets a reference back to this activity; only children of type
        // GAHomepageTabItemView are wired.
        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof GAHomepageTabItemView) {
                ((GAHomepageTabItemView) child).setMainActivity(this);
            }
        }

        // Starts with the first tab checked. The pager starts on page 0 by default, so the two
        // agree.
        setSelectedTab(tabManager.getChildAt(0).getId());

        if(intent.hasExtra("transaction_completed"))
        {
            // Only moves the checked state to the second tab; the pager page is not changed here.
            setSelectedTab(tabManager.getChildAt(1).getId());
        }

        // Saved state is applied after the intent address, so each saved part overrides the same
        // part from the intent. As with a LocationActivity result, a province or city that fails
        // to parse is stored unfilled.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey(RESULT_COUNTRY))
            {
                if(currentGALocation == null){
                    currentGALocation = new Location();
                }

                String country = savedInstanceState.getString(RESULT_COUNTRY);
                currentGALocation.setCountry(country);
            }

            if(savedInstanceState.containsKey(RESULT_PROVINCE))
            {
                if(currentGALocation == null){
                    currentGALocation = new Location();
                }

                String provinceJson = savedInstanceState.getString(RESULT_PROVINCE);
                Province p = new Province();

                try {
                    p.parse(new JSONObject(provinceJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                currentGALocation.setProvince(p);
            }

            if(savedInstanceState.containsKey(RESULT_CITY))
            {
                if(currentGALocation == null){
                    currentGALocation = new Location();
                }

                String cityJson = savedInstanceState.getString(RESULT_CITY);
                City c = new City();

                try {
                    c.parse(new JSONObject(cityJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                currentGALocation.setCity(c);
            }
        }

        // Runs last so the button shows the location after both the intent and saved state are
        // applied.
        setLocationTitle(this.currentGALocation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with shouldStop in onStop, so sign-out requests can only run while the activity
        // is started.
        spcMgr.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storage = new LoginStorage(this);
        // Set in onActivityResult when sign-in was cancelled. Handled here because the tab and
        // pager changes must wait until the activity is resumed. It returns the user to home,
        // since pages 1 and 2 need a user.
        if(isCanceled)
        {
            isCanceled = false;
            GAHomepageTabItemView view = (GAHomepageTabItemView) tabManager.getChildAt(0);
            onCheckedChanged(view, true);
            viewPager.setCurrentItem(0,true);
        }
    }

    /**
     * Called for a tab tap. The guard flag stays set for the whole call, so the onPageSelected
     * that setCurrentItem fires skips its own tab sync and sign-in prompt. A position of -1 only
     * sets and clears the flag.
     */
    public void movePagerToTabItemPosition(int tabItemPosition) {
        mProtectFromPagerChange = true;

        if (tabItemPosition > -1) {
            // Sign-in is requested for pages 1 and 2, but the pager still moves there. If the user
            // cancels, onResume sends them back to page 0.
            if(tabItemPosition == 1)
            {
                storage = new LoginStorage(this);
                if(!storage.isUserLogin()) {
                    Intent intent = new Intent(this, AuthActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
                }
            }
            else if (tabItemPosition == 2)
            {
                if(!storage.isUserLogin()) {
                    Intent intent = new Intent(this, AuthActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
                }
            }

            viewPager.setCurrentItem(tabItemPosition, true);

            // The search page focuses its query field when its list is empty, so a tap on the
            // search tab lets the user type at once.
            if(tabItemPosition == 3)
            {
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

                if(fragment != null)
                {
                    if(fragment instanceof SearchFragment)
                    {
                        ((SearchFragment) fragment).focusSearchIfListEmpty();
                    }
                }
            }
        }

        mProtectFromPagerChange = false;
    }

    /**
     * Checks nView with the given state and unchecks every other tab view. It returns nView's tab
     * item position, or -1 when nView is not among the tabs or the call is re-entrant.
     */
    public int onCheckedChanged(GAHomepageTabItemView nView, boolean isChecked) {
        int tabItemPosition = -1;

        if (mProtectFromCheckedChange) {
            return tabItemPosition;
        }

        mProtectFromCheckedChange = true;

        for (int i = 0; i < tabManager.getChildCount(); i++) {
            View child = tabManager.getChildAt(i);

            if (child instanceof GAHomepageTabItemView) {
                if (child == nView) {
                    setCheckedStateForTab(child.getId(), isChecked);
                    tabItemPosition = ((GAHomepageTabItemView) child).getTabItemPosition();
                } else {
                    setCheckedStateForTab(child.getId(), false);
                }
            }
        }

        // Cleared before returning so the next tab change is not ignored; nothing in the loop
        // returns early, so it is always reached.
        mProtectFromCheckedChange = false;

        return tabItemPosition;
    }

    /**
     * View id of the checked tab as set by setSelectedTab, or -1 when none is checked.
     */
    private int checkedId = -1;

    private void setCheckedId(int i) {
        checkedId = i;
    }

    /**
     * Ids that do not resolve to a Checkable view under tabManager are silently ignored.
     */
    private void setCheckedStateForTab(int id, boolean isChecked) {
        View checkedView = tabManager.findViewById(id);

        if (checkedView != null && checkedView instanceof Checkable) {
            ((Checkable) checkedView).setChecked(isChecked);
        }
    }

    @Override
    public void onCategorySelected(Category category) {
        Intent intent = new Intent(MainActivity.this, EventListByCategoryActivity.class);
        // Marks this activity's own result as OK with the new intent before it is started, whether
        // or not a location is available.
        setResult(RESULT_OK, intent);

        if(currentGALocation == null)
        {
            GAHelper.handleErrorMessage(this, getResources().getString(R.string.no_location));
        }
        else
        {
            // Category and location travel to the list screen as their toString text.
            intent.putExtra("category", category.toString());
            intent.putExtra("location", currentGALocation.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onEventPicked(Event event) {
        Intent intent = new Intent(MainActivity.this, EventActivity.class);

        intent.putExtra("event", event.toString());
        startActivityForResult(intent, RESULT_OK);
    }

    /**
     * Set when sign-in is cancelled and cleared by onResume after it returns the user to the home
     * page.
     */
    private boolean isCanceled = false;


    // Polls every second until a location is known, then sends the sign-out request; the screen
    // finishing or the user cancelling the dialog ends the wait
    private void waitForLocation()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops polling once the activity is finishing or the user has dismissed the
                // cancelable dialog.
                if (isFinishing() || !dialog.isShowing()) return;
                try {
                    // The returned value only decides whether to send now or poll again; the
                    // request itself is built from the lastBestLocation field.
                    android.location.Location lastBestLoc = getLastBestLocation();

                    if(lastBestLoc != null)
                    {
                        try
                        {
                            GASignOutRequest req = new GASignOutRequest(MainActivity.this, lastBestLocation);
                            spcMgr.execute(req, onSignOutRequest());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Schedules another one-second check, so polling continues until a
                        // location exists or one of the stop conditions above holds.
                        waitForLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onSignOut() {
        // The dialog is not cancelable while the request runs; it is dismissed by the request
        // listener. While waitForLocation polls, the user may cancel it, which ends the wait.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading_goo));
        dialog.setCancelable(false);
        dialog.show();

        // With a known location the request is sent at once and the dialog stays non-cancelable
        // until the listener cancels it.
        if(lastBestLocation != null)
        {
            try
            {
                GASignOutRequest req = new GASignOutRequest(this, lastBestLocation);
                spcMgr.execute(req, onSignOutRequest());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            dialog.setCancelable(true);
            waitForLocation();
        }
    }

    private RequestListener<Boolean> onSignOutRequest()
    {
        return new RequestListener<Boolean>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The dialog is closed before the error is shown. A null exception is reported as
                // a lost connection, and anything else goes through GAHelper's API error handler.
                dialog.cancel();

                if(spiceException != null)
                {
                    GAHelper.handleAPIException(MainActivity.this, spiceException, null);
                }
                else
                {
                    GAHelper.handleErrorMessage(MainActivity.this, getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                dialog.cancel();

                LoginStorage storage = new LoginStorage(MainActivity.this);
                // Local login data is cleared only after the server reports success, so a failed
                // request leaves the user signed in.
                storage.clear();

                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                // Relaunches as a fresh task with the current address (the one chosen, else the
                // one passed in), so the new instance opens on the same location. CLEAR_TASK drops
                // the old back stack, and finish closes this instance.
                intent.putExtra(ARG_ADDRESS, (currentGALocation != null ? currentGALocation : location).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                finish();
            }
        };
    }

    //service
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Created in onSignOut and read by waitForLocation and the request listener; it is null until
     * a sign-out starts.
     */
    protected ProgressDialog dialog;
    /**
     * Fallback address for the sign-out relaunch; created in onCreate and filled only if the
     * intent carried a parsable address.
     */
    private Location location;
    @Override
    public void onStop() {
        super.onStop();
        // Stopped only if it was started, since onStop can follow an onStart whose start call did
        // not take effect.
        if(spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Supplies the four pages in fixed order: 0 home, 1 activities, 2 account, 3 search; every
     * index of 3 or more yields a search page. It records each fragment's tag as it is
     * instantiated, so getFragment can look fragments up by position later.
     */
    public class GAFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private static final int FRAGMENT_COUNT = 4;
        /**
         * Maps pager position to the tag of the fragment last instantiated there; a later
         * instantiation at that position overwrites the entry.
         */
        private Map<Integer, String> fragmentTags;
        private FragmentManager fragmentManager;

        public GAFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap<Integer, String>();
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

        public Fragment getFragment(int position) {
            String tag = fragmentTags.get(position);

            // Returns null when no tag was recorded for the position, including a null tag, or
            // when the manager holds no fragment with that tag.
            return tag == null ? null : fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? HomeFragment.newInstance() :
                    position == 1 ? ActivityFragment.newInstance() :
                            position == 2 ? AccountFragment.newInstance() : SearchFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tags are recorded on every call, not only on first creation. A page restored by
            // FragmentStatePagerAdapter gets its entry the next time it is instantiated.
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();

                fragmentTags.put(position, tag);
            }

            return obj;
        }
    }
}
