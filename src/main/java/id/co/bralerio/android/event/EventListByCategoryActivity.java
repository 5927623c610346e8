/*
 * Shows a paged list of events for one category within a province and optional city, requested in
 * ascending order, with the filter taken from intent extras on each resume. onResume and
 * pull-to-refresh call checkNewEvents, which requests page 1 and replaces the list through
 * onNewEventListCategoryRequest. Scrolling to the end calls checkPreviousEvent, which requests
 * page lastPage and appends it through onPreviousEventListCategoryRequest. Both need a device fix
 * from getLastBestLocation and otherwise hand off to waitForLocation, which retries every second.
 * Requests run on the SpiceManager, which is started in onStart and stopped in onStop.
 */
package id.co.bralerio.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAEventListByCategoryRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListByCategoryActivity extends GABasicActivity {

    /**
     * Runs the HTTP requests through GASpiceService; it is started in onStart and stopped in
     * onStop.
     */
    private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private GAGothamRoundedBoldTextView title;

    /**
     * Calls checkPreviousEvent when the user scrolls near the end; resetValue is called on it
     * before every page-1 reload so paging starts over.
     */
    private GAEndlessScrollListener endlessScroll;
    private EventListByCategoryAdapter adapter;

    /**
     * Intent extra holding the category as a JSON string, parsed by Category.parse in onResume;
     * its name becomes the screen title.
     */
    public static final String ARG_CATEGORY = "category";
    /**
     * Intent extra holding a location as JSON; only its province and city are copied into
     * currentGALocation.
     */
    public static final String ARG_LOCATION = "location";

    /**
     * Holds only the selected category, whose id goes into every request and into the page-1 cache
     * key.
     */
    private Event event;
    /**
     * Province and optional city filter; no request is made while its province is null.
     */
    private Location currentGALocation;
    /**
     * Next page checkPreviousEvent asks for. checkNewEvents sets it to 1 and each non-empty
     * success adds one: page 1 loads and it becomes 2, the next load-more fetches page 2 and it
     * becomes 3. An empty page leaves it unchanged.
     */
    private int lastPage = 1;

    /** Runs the wait for a location; it holds at most one pending retry. */
    private Handler handler = new Handler();

    /**
     * Exposes the inherited lastBestLocation; null means no fix yet, which sends both loaders to
     * waitForLocation.
     */
    @Override
    public android.location.Location getLastBestLocation() {
        return lastBestLocation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list_by_category);
        listView = (ListView) findViewById(R.id.event_listView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        title = (GAGothamRoundedBoldTextView) findViewById(R.id.title);

        adapter = new EventListByCategoryAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh resets paging and reloads page 1, replacing the rows shown.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endlessScroll.resetValue();
                checkNewEvents();
            }
        });

        // On load-more the adapter's loading row is shown before the request; the previous-page
        // listener hides it again when the request ends.
        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                checkPreviousEvent();
            }
        };
        listView.setOnScrollListener(endlessScroll);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = adapterView.getItemAtPosition(position);
                // The adapter returns null for the not-found and loading rows, so taps on those
                // rows do nothing.
                if (object != null && object instanceof Event) {
                    onEventPicked((Event) object);
                }
            }
        });

        // on back button click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    /**
     * The extras are read on every resume, not only on create, so coming back to the screen
     * rebuilds the filter and reloads page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // event and currentGALocation are created once and then updated in place, so a later
        // resume keeps their earlier values for any extra that is absent.
        if(event == null) {
            event = new Event();
        }

        if (intent.hasExtra(ARG_CATEGORY)) {

            // get category argument from previous intent
            String categoryJson = intent.getStringExtra(ARG_CATEGORY);
            Category category = new Category();
            // On malformed JSON the trace is printed and the default-constructed Category is used
            // as it is.
            try {
                category.parse(new JSONObject(categoryJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title.setText(category.getCategoryName());
            event.setCategory(category);
        }

        if(currentGALocation == null) {
            currentGALocation = new Location();
        }

        if (intent.hasExtra(ARG_LOCATION)) {
            // get location argument from previous intent
            String locationJson = intent.getStringExtra(ARG_LOCATION);
            Location location = new Location();
            try {
                location.parse(new JSONObject(locationJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            currentGALocation.setProvince(location.getProvince());
            currentGALocation.setCity(location.getCity());
        }

        endlessScroll.resetValue();
        checkNewEvents();
    }

    /**
     * Listener for page-1 loads. Success clears the adapter before adding, so a refresh replaces
     * rather than merges, and an empty or null result leaves the adapter empty so it shows its
     * not-found row. Failure restores the progress bar, refresh spinner and list, and reports the
     * error, but keeps the rows already shown.
     */
    private RequestListener<GAPaginationResult<EventList>> onNewEventListCategoryRequest() {
        return new RequestListener<GAPaginationResult<EventList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                if (spiceException != null) {
                    GAHelper.handleAPIException(EventListByCategoryActivity.this, spiceException, null);
                }
                else {
                    GAHelper.handleErrorMessage(EventListByCategoryActivity.this,
                            getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> eventListGAPaginationResult) {
                adapter.clear();
                adapter.setLocation(currentGALocation);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                // Null or empty data counts as no results: nothing is added and lastPage stays 1.
                if (eventListGAPaginationResult == null
                        || eventListGAPaginationResult.item == null
                        || eventListGAPaginationResult.item.getList() == null
                        || eventListGAPaginationResult.item.getList().isEmpty()) {
                }
                else if (adapter != null) {
                    progressBar.setVisibility(View.GONE);
                    // true places the rows at the top of the just-cleared list.
                    adapter.addEvents(eventListGAPaginationResult.item.getList(), true);
                    lastPage++;
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Polls for a device fix once a second, keeping the page number and whether this is a page-1
     * load, then sends the same request checkNewEvents or checkPreviousEvent would have sent.
     */
    private void waitForLocation(final int page, final boolean isLatest) {
        progressBar.setVisibility(View.VISIBLE);
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        // The Handler is created with the activity on the UI thread, so the runnable may touch
        // views. A new wait replaces a pending one, and the retries end once the activity is finishing.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                try {
                    String cityId = null;
                    android.location.Location location = getLastBestLocation();
                    if (location != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        GAEventListByCategoryRequest req = null;
                        try {
                            req = new GAEventListByCategoryRequest
                                    (EventListByCategoryActivity.this,
                                            String.valueOf(page),
                                            event.getCategory().getId().toString(),
                                            null,
                                            "asc",
                                            currentGALocation.getProvince().getId().toString(),
                                            currentGALocation.getCity() != null ?
                                                    currentGALocation.getCity().getId() : cityId,
                                            location);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(isLatest) {
                            // Same cache key as checkNewEvents; page 1 always comes from the
                            // server.
                            spcMgr.execute(req,
                                    currentGALocation.getProvince().getId().toString() + "/" +
                                            event.getCategory().getId().toString() + "/" +
                                            (currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId),
                                    DurationInMillis.ALWAYS_EXPIRED, onNewEventListCategoryRequest());
                        }
                        else {
                            // Later pages are sent without a cache key.
                            spcMgr.execute(req, onPreviousEventListCategoryRequest());
                        }

                    } else {
                        // Still no fix: schedule another attempt a second later; this repeats with
                        // no limit until a fix arrives or the activity is finishing.
                        waitForLocation(page, isLatest);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }
    /**
     * Listener for load-more pages. Both outcomes hide the adapter's loading row; success appends
     * the new events below the current ones and advances lastPage, while an empty page adds
     * nothing.
     */
    private RequestListener<GAPaginationResult<EventList>> onPreviousEventListCategoryRequest() {

        return new RequestListener<GAPaginationResult<EventList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                if (adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                if (spiceException != null) {
                    GAHelper.handleAPIException(EventListByCategoryActivity.this, spiceException, null);
                }
                else {
                    GAHelper.handleErrorMessage(EventListByCategoryActivity.this,
                            getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> eventListGAPaginationResult) {
                adapter.setLocation(currentGALocation);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                if (adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                if (eventListGAPaginationResult == null
                        || eventListGAPaginationResult.item == null
                        || eventListGAPaginationResult.item.getList() == null
                        || eventListGAPaginationResult.item.getList().isEmpty()) {

                } else if (adapter != null) {
                    progressBar.setVisibility(View.GONE);
                    adapter.addEvents(eventListGAPaginationResult.item.getList(), false);
                    adapter.notifyDataSetChanged();
                    lastPage++;
                }
            }
        };
    }

    /**
     * Reloads from page 1. Without a province it does nothing, not even show progress. With a fix
     * it hides the list behind the progress bar until the listener shows it again; without one it
     * defers to waitForLocation.
     */
    private void checkNewEvents() {
        lastPage = 1;
        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            android.location.Location location = getLastBestLocation();
            // cityId is always null here, so with no city set the cache key ends in "null", e.g.
            // "31/2/null".
            String cityId = null;
            if (location != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                try {
                    GAEventListByCategoryRequest req = new GAEventListByCategoryRequest
                            (this,
                                    String.valueOf(lastPage),
                                    event.getCategory().getId(),
                                    null,
                                    "asc",
                                    currentGALocation.getProvince().getId(),
                                    currentGALocation.getCity() != null ?
                                            currentGALocation.getCity().getId() : cityId, location);
                    // Page 1 always comes from the server (a refresh must not be served from the
                    // cache); it is stored under province, category and city, e.g. "31/2/3175".
                    spcMgr.execute(req, currentGALocation.getProvince().getId().toString()
                                    + "/" + event.getCategory().getId().toString() + "/"
                                    + (currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId),
                            DurationInMillis.ALWAYS_EXPIRED, onNewEventListCategoryRequest());

                } catch (Exception e) {
                    // Errors while building or sending the request are only printed.
                    e.printStackTrace();
                }
            }
            else {
                waitForLocation(lastPage, true);
            }
        }
    }

    /**
     * Loads page lastPage and appends it. Unlike checkNewEvents it keeps the list visible and does
     * not change lastPage before the request, so the page number comes from the last successful
     * load.
     */
    private void checkPreviousEvent() {

        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            android.location.Location location = getLastBestLocation();
            String cityId = null;
            if (location != null) {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    GAEventListByCategoryRequest req = new GAEventListByCategoryRequest
                            (this,
                                    String.valueOf(lastPage),
                                    event.getCategory().getId(),
                                    null, "asc",
                                    currentGALocation.getProvince().getId(),
                                    currentGALocation.getCity() != null ?
                                            currentGALocation.getCity().getId() : cityId, location);
                    spcMgr.execute(req, onPreviousEventListCategoryRequest());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                waitForLocation(lastPage, false);
            }
        }
    }

    /**
     * Opens EventActivity with the event's string form under the "event" extra; the same intent is
     * also set as this activity's result with RESULT_OK.
     */
    public void onEventPicked(Event event) {
        Intent intent = new Intent(this, EventActivity.class);
        setResult(RESULT_OK, intent);

        intent.putExtra("event", event.toString());
        startActivity(intent);
    }

    /**
     * shouldStop is called only while the manager is running, pairing with the start in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (spcMgr.isStarted())
            spcMgr.shouldStop();
    }
}
