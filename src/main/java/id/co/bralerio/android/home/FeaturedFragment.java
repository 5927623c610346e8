/*
 * Shows a list of featured events for the user's province, city and current position, loaded page
 * by page through a RoboSpice request service. onResume reads the current location from
 * MainActivity and calls checkNewEvents, which clears the list and loads page 1; a pull to refresh
 * does the same. Scrolling to the end calls checkPreviousEvent, which appends the page held in
 * lastPage. If the activity has no position fix yet, waitForLocation polls once a second and then
 * sends the same request. The spice manager runs between onStart and onStop, and a tapped event is
 * passed to the host through OnFragmentInteractionListener.
 */
package id.co.bralerio.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAEventListFeaturedRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.GAMasterDataStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a MainActivity that also implements OnFragmentInteractionListener. onAttach
 * enforces the interface, and onResume and every loader cast getActivity() to MainActivity.
 */
public class FeaturedFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so item clicks reach the host only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Read from MainActivity on each onResume. checkNewEvents, checkPreviousEvent and
     * onLoadEventFromCache do nothing while it or its province is null.
     */
    private Location currentGALocation;
    private ListView listView;
    private FeaturedAdapter adapter;
    private Event event;
    private GAMasterDataStorage masterDataStorage;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Started in onStart and asked to stop in onStop; requests sent through it report to the
     * listeners built below.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    private GAEndlessScrollListener endlessScroll;
    /**
     * The page number the next scroll asks for. checkNewEvents resets it to 1, and each successful
     * non-empty page adds one. Example: a refresh loads page 1 and leaves 2, then the first scroll
     * asks for page 2 and leaves 3. An empty or failed page leaves it unchanged, so the next
     * scroll asks for the same page again.
     */
    private int lastPage = 1;
    /** Holds the one pending location poll, removed when the fragment stops. */
    private Handler pollHandler = new Handler();

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public FeaturedFragment() {
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads from it.
     */
    public static FeaturedFragment newInstance() {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();
        // Acts only on a successful result whose "TAG" extra is 42; any other result is left to
        // the superclass call above.
        if(resultCode == Activity.RESULT_OK && data.hasExtra("TAG") && data.getIntExtra("TAG",0) == 42){

            Event event = new Event();
            try {
                // "ARG_EVENT" must hold the event as JSON. A missing or malformed string throws,
                // the trace is printed, and the list is left unchanged.
                JSONObject postObj = new JSONObject(data.getStringExtra("ARG_EVENT"));

                event.parse(postObj);
                if (event != null) {
                    // Hands the edited event and its id to the adapter, then redraws the list.
                    adapter.updateEvent(event.getId(), event);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.event_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        // A new adapter is made each time the view is created, so the list starts empty until a
        // request result arrives.
        adapter = new FeaturedAdapter(getContext());
        listView.setAdapter(adapter);

        // A pull resets the endless scroller before reloading page 1, so paging starts over with
        // the new data.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endlessScroll.resetValue();
                checkNewEvents();
            }
        });

        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Shows the adapter's loading row before the request for page lastPage goes out;
                // the previous-page listener hides it again on success or failure.
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                checkPreviousEvent();
            }
        };
        listView.setOnScrollListener(endlessScroll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                // Only Event rows are passed on; a row whose item is null or of another type is
                // ignored.
                if (item != null && item instanceof Event) {
                    mListener.onEventPicked((Event) item);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before onResume, so the manager is already started when onResume sends its first
        // request.
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time rather than on the first click.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast throws ClassCastException if the host is not a MainActivity.
        MainActivity activity = (MainActivity) getActivity();

        currentGALocation = activity.getCurrentGALocation();

        if (event == null) {
            event = new Event();
        }

        if(currentGALocation != null) {
            // Turns the location into its string form, parses that as JSON, and copies the parsed
            // province and city back onto it. If parsing throws, the trace is printed and whatever
            // the copy holds is still copied.
            String locationJson = currentGALocation.toString();
            Location parsed = new Location();
            try {
                parsed.parse(new JSONObject(locationJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            currentGALocation.setProvince(parsed.getProvince());
            currentGALocation.setCity(parsed.getCity());
        }

        // Reloads page 1 on every resume, including a return from another activity.
        checkNewEvents();
    }

    /**
     * Listener for page 1. On any outcome it hides the spinner and the pull indicator and shows
     * the list again.
     */
    private RequestListener<GAPaginationResult<EventList>> onNewEventListFeaturedRequest() {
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
                // A null exception is treated as no connection, and the no-connection text is
                // shown.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> result) {

                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {

                }

                // The adapter is cleared even when the result is empty, so an empty page 1 leaves
                // it with no events.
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
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() && adapter != null) {
                    progressBar.setVisibility(View.GONE);
                    adapter.addEvents(result.item.getList(), true);
                    // Page 1 succeeded, so lastPage goes from 1 to 2 for the first scroll.
                    lastPage++;
                }

                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Checks the activity's last best location every 1000 ms and re-posts itself until one exists,
     * replacing any pending poll. The shown code sets no retry limit. An exception inside an
     * attempt is logged and ends the polling, and so does stopping the fragment.
     */
    private void waitForLocation(final int page, final boolean isLatest) {
        // The spinner stays visible through all polls until a fix arrives.
        progressBar.setVisibility(View.VISIBLE);
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        // poll every second until the activity has a location fix
        pollHandler.removeCallbacksAndMessages(null);
        // Each attempt runs 1000 ms after it is posted on pollHandler.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String cityId = null;

                    MainActivity activity = (MainActivity) getActivity();

                    // MainActivity's last known position; null means there is no fix yet.
                    android.location.Location lastBestLoc = activity.getLastBestLocation();

                    if (lastBestLoc != null) {
                        // Only the spinner is hidden here; the list keeps the visibility the
                        // caller gave it.
                        progressBar.setVisibility(View.GONE);

                        // get event with specific location latitude and longitude
                        try {
                            GAEventListFeaturedRequest req = new GAEventListFeaturedRequest(
                                    getContext(),
                                    String.valueOf(page),
                                    null,
                                    "asc",
                                    currentGALocation.getProvince().getId().toString(),
                                    currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId,
                                    lastBestLoc
                            );
                            // Page 1 is cached as in checkNewEvents. A later page is appended
                            // uncached, as in checkPreviousEvent.
                            if (isLatest) {
                                // Cache key example: province id 11, city id 22, latitude -6.2 and
                                // longitude 106.8 give "11,22,-6.2,106.8". With no city, the null
                                // cityId is joined as "null", giving "11,null,-6.2,106.8".
                                spcMgr.execute(req,
                                        currentGALocation.getProvince().getId() + "," + (currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId) + "," + lastBestLoc.getLatitude() + "," + lastBestLoc.getLongitude(),
                                        swipeLayout.isRefreshing() ? DurationInMillis.ALWAYS_EXPIRED : DurationInMillis.ONE_DAY,
                                        onNewEventListFeaturedRequest());
                            } else {
                                spcMgr.execute(req, onPreviousEventListFeaturedRequest());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Still no fix, so post the next attempt; it first removes any other
                        // pending one.
                        waitForLocation(page, isLatest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Listener for appended pages. On failure and on success it also hides the adapter's loading
     * row.
     */
    private RequestListener<GAPaginationResult<EventList>> onPreviousEventListFeaturedRequest() {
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
                // Errors are handled as for page 1. lastPage is not advanced, so the next scroll
                // retries the same page.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> result) {
                // Unlike page 1, nothing is cleared; the page is added below the existing events.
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
                // Only a non-empty page advances lastPage. An empty page leaves the loading row
                // hidden and the page number unchanged.
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() && adapter != null) {
                    progressBar.setVisibility(View.GONE);
                    adapter.addEvents(result.item.getList(), false);
                    adapter.notifyDataSetChanged();
                    lastPage++;
                }
            }
        };
    }

    /**
     * Reloads the first page. It resets lastPage, hides the list behind the spinner, and asks for
     * page 1 at the current position, or waits for a fix.
     */
    private void checkNewEvents() {
        String cityId = null;
        lastPage = 1;

        MainActivity activity = (MainActivity) getActivity();

        android.location.Location lastBestLoc = activity.getLastBestLocation();

        // Without a location or a province, nothing is requested.
        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                // get event with specific location latitude and longitude
                try {
                    // Page 1 is always requested as "1", whatever lastPage holds.
                    GAEventListFeaturedRequest req = new GAEventListFeaturedRequest(
                            getContext(),
                            String.valueOf(1),
                            null,
                            "asc",
                            currentGALocation.getProvince().getId(),
                            currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId,
                            lastBestLoc
                    );
                    // Cached for 24 hours under the province, city and position asked for, the
                    // same key as the polling path. A pull to refresh always asks the server.
                    spcMgr.execute(req,
                            currentGALocation.getProvince().getId() + "," + (currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId) + "," + lastBestLoc.getLatitude() + "," + lastBestLoc.getLongitude(),
                            swipeLayout.isRefreshing() ? DurationInMillis.ALWAYS_EXPIRED : DurationInMillis.ONE_DAY,
                            onNewEventListFeaturedRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Passing true makes the poll use the cached page-1 path once a fix arrives.
                waitForLocation(1, true);
            }
        }
    }

    /**
     * Requests page lastPage and appends it. The list stays visible and only the spinner is shown.
     */
    private void checkPreviousEvent() {
        String cityId = null;

        MainActivity activity = (MainActivity) getActivity();

        android.location.Location lastBestLoc = activity.getLastBestLocation();

        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);

                // get event with specific location latitude and longitude
                try {
                    GAEventListFeaturedRequest req = new GAEventListFeaturedRequest(
                            getContext(),
                            String.valueOf(lastPage),
                            null,
                            "asc",
                            currentGALocation.getProvince().getId(),
                            currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : cityId,
                            lastBestLoc
                    );
                    // No cache key is given, so the result is neither stored in nor read from the
                    // cache.
                    spcMgr.execute(req, onPreviousEventListFeaturedRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Polls with the current lastPage and false, so the later request appends that
                // page without caching.
                waitForLocation(lastPage, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending location poll so it cannot run after the fragment stops.
        pollHandler.removeCallbacksAndMessages(null);

        // shouldStop is called only when the manager was started, pairing with start in onStart.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Reads stored events from GAMasterDataStorage instead of the network and keeps only the
     * featured events near the current location.
     */
    private void onLoadEventFromCache() {
        // This local lastPage, always 1, hides the field of the same name and is passed to
        // loadEvent as the page; the field is not changed.
        int lastPage = 1;

        MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();

        masterDataStorage = new GAMasterDataStorage(getActivity());

        // Needs a location with a province. Without a fix it falls back to the network poll for
        // page 1.
        if (masterDataStorage != null && currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                masterDataStorage.loadEvent(new GAMasterDataStorage.LoadDataListener<Event>() {
                    @Override
                    public void onLoadFailed(Exception exception) {

                        // On failure the list is emptied, and addEvents is given null with
                        // isLatest true.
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
                        progressBar.setVisibility(View.GONE);
                        adapter.addEvents(null, true);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataLoaded(List<Event> events) {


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

                        // keep featured events in the current city, or else in the current province
                        List<Event> tempFeaturedEvent = new ArrayList<Event>();
                        adapter.clear();
                        // An event is kept if it is featured and its city id equals the current
                        // city id, or else its province id equals the current province id.
                        // Example: current city 22 in province 11. A featured event in city 23 of
                        // province 11 is kept by the province test; a non-featured event in city
                        // 22 is not kept.
                        for (Event event : events) {
                            if (event.isFeatured() && event.getLocation().getCity() != null && currentGALocation.getCity() != null && currentGALocation.getCity().getId() != null && event.getLocation().getCity().getId().equals(currentGALocation.getCity().getId())) {
                                tempFeaturedEvent.add(event);
                            } else if (event.isFeatured() && event.getLocation().getProvince() != null && currentGALocation.getProvince() != null && currentGALocation.getProvince().getId() != null && event.getLocation().getProvince().getId().equals(currentGALocation.getProvince().getId())) {
                                tempFeaturedEvent.add(event);
                            }
                        }
                        // The kept events fill the cleared list. When none match, the list is
                        // redrawn empty.
                        if (tempFeaturedEvent != null && tempFeaturedEvent.size() > 0 && adapter != null) {
                            progressBar.setVisibility(View.GONE);

                            adapter.addEvents(tempFeaturedEvent, true);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }, false, lastBestLoc,lastPage,currentGALocation);
            } else {
                waitForLocation(1, true);
            }

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the tapped Event from the list's item click listener.
         */
        void onEventPicked(Event event);
    }
}
