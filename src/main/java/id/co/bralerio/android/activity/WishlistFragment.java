/*
 * Shows the signed-in user's wishlist of events in a paged ListView, loaded from the server
 * through a RoboSpice SpiceManager. Page 1 is loaded by checkNewEvents on every resume and on
 * swipe-to-refresh. Later pages are loaded by checkPreviousEvent when the endless-scroll listener
 * asks for more. Both loads need a province on the MainActivity's current location and a device
 * location; when the device location is missing, waitForLocation polls once a second. lastPage is
 * the shared page counter: reset to 1 for a new load and advanced after each non-empty page.
 * Tapping an Event row hands it to the host activity, which must be a MainActivity implementing
 * OnFragmentInteractionListener.
 */
package id.co.bralerio.android.activity;

import android.content.Context;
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
import id.co.bralerio.android.http.GAWishListRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.LoginStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; item clicks call it directly.
     */
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeLayout;
    private WishlistAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;

    private GAEndlessScrollListener endlessScroll;

    private LoginStorage storage;
    private Location currentGALocation;

    private Event event;
    /**
     * Runs every wishlist request; it is started in onStart and asked to stop in onStop, so
     * requests are issued between those two calls.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Number of the next page to request. checkNewEvents sets it to 1 and a non-empty first page
     * moves it to 2, so the first onLoadMore asks for page 2. An empty page leaves it unchanged,
     * so the next load asks for the same page again.
     */
    private int lastPage = 1;

    public static WishlistFragment newInstance() {
        WishlistFragment fragment = new WishlistFragment();

        // The fragment takes no arguments; the empty Bundle only gives it a non-null argument set.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public WishlistFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token in this storage is used as the cache key for the first-page request.
        storage = new LoginStorage(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wishlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.event_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        // A new adapter is built each time the view is created, so a recreated view starts with an
        // empty list until checkNewEvents returns.
        adapter = new WishlistAdapter(getContext());
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging: the scroll listener's counters are reset and page 1
                // is requested again. endlessScroll is assigned further down in this method,
                // before any swipe can happen.
                endlessScroll.resetValue();
                checkNewEvents();
            }
        });
        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Sets the adapter's visibility flag to VISIBLE while the next page loads; both
                // outcomes of onPreviousWishlistRequest set it back to GONE.
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                checkPreviousEvent();
            }
        };
        listView.setOnScrollListener(endlessScroll);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = adapterView.getItemAtPosition(position);
                // Only Event rows are forwarded; any other item type is ignored.
                if (item != null && item instanceof Event) {
                    mListener.onEventPicked((Event) item);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time rather than later
        // on the first item click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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

        // The cast requires the host to be a MainActivity; the same cast is repeated in the load
        // methods.
        final MainActivity activity = (MainActivity) getActivity();
        currentGALocation = activity.getCurrentGALocation();

        if (event == null) {
            event = new Event();
        }

        // The current location is rebuilt by turning it into a JSON string and parsing that into a
        // fresh Location. Its province and city are then copied back onto the shared object. If
        // parsing fails, the error is only printed, and whatever a new Location holds is copied
        // instead.
        if (currentGALocation != null) {
            String locationJson = currentGALocation.toString();
            Location parsedLocation = new Location();
            try {
                parsedLocation.parse(new JSONObject(locationJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentGALocation.setProvince(parsedLocation.getProvince());
            currentGALocation.setCity(parsedLocation.getCity());
        }

        // Every resume resets paging and reloads page 1, so returning to the screen always shows
        // the first page.
        endlessScroll.resetValue();
        checkNewEvents();
    }

    /**
     * Listener for the first wishlist page; replaces the list content.
     */
    private RequestListener<GAPaginationResult<EventList>> onNewWishlistRequest() {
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
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(),
                            getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> result) {
                // The list is cleared before the result is checked, so an empty or null result
                // leaves an empty list.
                adapter.clear();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                    if (adapter != null) {
                        progressBar.setVisibility(View.GONE);
                        // true marks this as the first page; lastPage goes from 1 to 2 here.
                        adapter.addEvents(result.item.getList(), true);
                        lastPage++;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Polls for the device location every 1000 ms on a Handler of the calling thread, calling
     * itself again until a location is available. isLatest selects a cached first-page request
     * with the replacing listener, or an uncached later-page request with the appending listener.
     * There is no retry limit. An exception inside the runnable, such as getActivity() returning
     * null, is printed and ends the polling.
     */
    private void waitForLocation(final int page, final boolean isLatest) {
        progressBar.setVisibility(View.VISIBLE);
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    android.location.Location lastBestLoc = activity.getLastBestLocation();
                    if (lastBestLoc != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        GAWishListRequest req = null;
                        try {
                            req = new GAWishListRequest(getActivity(), String.valueOf(page), lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isLatest) {
                            // the latest page is stored under the user's token but always fetched
                            // anew, so a changed wishlist shows at once
                            spcMgr.execute(req, storage.gooToken, DurationInMillis.ALWAYS_EXPIRED, onNewWishlistRequest());
                        } else {
                            // Later pages are executed without a cache key or duration, unlike the
                            // first page.
                            spcMgr.execute(req, onPreviousWishlistRequest());
                        }
                    } else {
                        waitForLocation(page, isLatest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Listener for pages after the first; it appends to the list instead of replacing it.
     */
    private RequestListener<GAPaginationResult<EventList>> onPreviousWishlistRequest() {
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
                // Clears the adapter's loading flag set in onLoadMore, on failure as well as on
                // success.
                if (adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(),
                            getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> result) {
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
                // An empty or null page leaves the list and lastPage unchanged.
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                    if (adapter != null) {
                        progressBar.setVisibility(View.GONE);
                        // false, unlike the first-page listener's true, so these events are added
                        // to the events already shown.
                        adapter.addEvents(result.item.getList(), false);
                        adapter.notifyDataSetChanged();
                        lastPage++;
                    }
                }
            }
        };
    }

    /**
     * Starts a fresh load of page 1. Nothing is requested until the current location has a
     * province; in that case only lastPage is reset. With a device location, the list is hidden
     * behind the spinner and the request is sent at once. Without one, the request is deferred to
     * waitForLocation(1, true), which shows the spinner but leaves the list visible.
     */
    private void checkNewEvents() {
        lastPage = 1;
        final MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();
        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                try {
                    GAWishListRequest req = new GAWishListRequest(getContext(), String.valueOf(1), lastBestLoc);
                    // Same cache key and duration as the delayed path in waitForLocation: page 1 is
                    // always fetched anew.
                    spcMgr.execute(req, storage.gooToken, DurationInMillis.ALWAYS_EXPIRED, onNewWishlistRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                waitForLocation(1, true);
            }
        }
    }

    /**
     * Requests page lastPage under the same province and device-location conditions as
     * checkNewEvents. It does not reset the counter; only a successful non-empty page advances it.
     */
    private void checkPreviousEvent() {
        final MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();
        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    GAWishListRequest req = new GAWishListRequest(getContext(), String.valueOf(lastPage), lastBestLoc);
                    spcMgr.execute(req, onPreviousWishlistRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                waitForLocation(lastPage, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Must be implemented by the host activity, which receives the event picked from the wishlist.
     */
    public interface OnFragmentInteractionListener {

        void onEventPicked(Event event);

    }
}
