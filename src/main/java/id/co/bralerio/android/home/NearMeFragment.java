/*
 * Shows events near the device in a list: the first page comes from GAMasterDataStorage and later
 * pages come over RoboSpice through GAEventListNearMeRequest. onResume and swipe-to-refresh each
 * reset the endless scroll listener and call checkNewEvents, which sets lastPage back to 1.
 * Reaching the end of the list calls checkPreviousEvent, which requests page lastPage and appends
 * it. When the activity has no device location yet, waitForLocation polls pollHandler once a
 * second and then sends a network request. spcMgr runs from onStart to onStop, and onStop also
 * drops any pending poll.
 */
package id.co.bralerio.android.home;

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
import id.co.bralerio.android.http.GAEventListNearMeRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.GAMasterDataStorage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach checks, and must be a
 * MainActivity, because onResume and every loader cast getActivity() to it.
 */
public class NearMeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the item click handler calls it without a null
     * check.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Requests can run only between onStart, which starts this manager, and onStop, which asks it
     * to stop.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    private ListView listView;
    private ProgressBar progressBar;
    private Event event;
    private NearMeAdapter adapter;
    /**
     * Copied from the activity in onResume. Every loader does nothing while this or its province
     * is null.
     */
    private Location currentGALocation;
    /**
     * Created in onViewCreated and reset before each first-page load so that its own page count
     * starts over.
     */
    private GAEndlessScrollListener endlessScroll;
    /**
     * Next page to request on load-more. checkNewEvents resets it to 1, and it advances only when
     * a page (from the network or from storage) returns at least one event, so an empty page is
     * requested again on the next scroll.
     */
    private int lastPage = 1;
    /** Holds the one pending location poll, removed when the fragment stops. */
    private Handler pollHandler = new Handler();
    /**
     * Replaced with a new instance each time a first-page load reaches storage.
     */
    private GAMasterDataStorage masterDataStorage;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Arguments are an empty Bundle; nothing in this class reads them.
     */
    public static NearMeFragment newInstance() {
        NearMeFragment fragment = new NearMeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NearMeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_near_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views exist only after this point. Most request and storage callbacks null-check
        // them before use.
        listView = (ListView) view.findViewById(R.id.event_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        adapter = new NearMeAdapter(getContext());
        listView.setAdapter(adapter);

        // A pull-to-refresh takes the isRefresh path, which loads through loadAroundYou rather
        // than loadEventAroundYouIfAvailable.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endlessScroll.resetValue();
                checkNewEvents(true);
            }
        });

        // The page and totalItemsCount supplied by the listener are ignored; the page sent comes
        // from lastPage. The adapter's visibility flag is set to VISIBLE before the request, and
        // both callbacks of onPreviousEventListNearMeRequest set it back to GONE.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object e = adapterView.getItemAtPosition(i);
                // Only rows whose item is an Event reach the listener; clicks on any other row are
                // ignored.
                if (e != null && e instanceof Event) {
                    mListener.onEventPicked((Event) e);
                }

            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager starts before onResume triggers a load, so requests issued there run on a
        // started manager.
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // The activity's current location is read again on every resume, so a location chosen
        // elsewhere takes effect when the fragment returns.
        MainActivity activity = (MainActivity) getActivity();
        currentGALocation = activity.getCurrentGALocation();
        if (event == null) {
            event = new Event();
        }

        // The location is serialised with toString, parsed into a fresh Location, and its province
        // and city are copied back. If parsing throws, only a stack trace is printed, and whatever
        // the fresh Location then holds is still copied in.
        if (currentGALocation != null) {
            String locationJson = currentGALocation.toString();
            Location l = new Location();
            try {
                l.parse(new JSONObject(locationJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentGALocation.setProvince(l.getProvince());
            currentGALocation.setCity(l.getCity());
        }

        // Resuming always reloads page 1 through the non-refresh path, which reads storage when
        // data is available.
        endlessScroll.resetValue();
        checkNewEvents(false);

    }

    /**
     * Handles a network first page. waitForLocation uses it only when isLatest is true. On success
     * it replaces the list; on failure it shows an error and restores the views.
     */
    private RequestListener<GAPaginationResult<EventList>> onNewEventListNearMeRequest() {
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
                // A null exception is reported as a missing connection rather than as an API
                // error.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<EventList> result) {
                // The list is cleared before the result is checked, so a null or empty page leaves
                // an empty list.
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

                // Example: after checkNewEvents has set lastPage to 1, a page holding five events
                // fills the list and moves lastPage to 2, so the next scroll asks for page 2. An
                // empty page leaves it at 1.
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() && adapter != null) {
                    progressBar.setVisibility(View.GONE);
                    adapter.addEvents(result.item.getList(), true);
                    lastPage++;
                }
                adapter.notifyDataSetChanged();
            }
        };
    }

    // Polls every second until a device location is available, then requests the given page
    private void waitForLocation(final int page, final boolean isLatest) {
        // The progress bar stays visible for the whole wait, until a request callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        // Polling replaces any pending poll and fires after 1000 ms. Each miss posts one more run
        // through the recursive call below, with no retry limit, so polling continues until a
        // location appears, an exception is thrown or the fragment stops.
        pollHandler.removeCallbacksAndMessages(null);
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    MainActivity activity = (MainActivity) getActivity();
                    // Each poll reads the activity's location again; a null value schedules the
                    // next poll.
                    android.location.Location lastBestLoc = activity.getLastBestLocation();
                    if (lastBestLoc != null) {
                        progressBar.setVisibility(View.VISIBLE);

                        GAEventListNearMeRequest req = null;
                        try {
                            // The city id is sent only when a city is set, otherwise null. If the
                            // constructor throws, the stack trace is printed and req stays null.
                            req = new GAEventListNearMeRequest(getContext(), String.valueOf(page), null, "asc", currentGALocation.getProvince().getId().toString(), currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : null, lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isLatest chooses between replacing the list with the result and
                        // appending the result to it.
                        if (isLatest) {
                            spcMgr.execute(req, onNewEventListNearMeRequest());
                        } else {
                            spcMgr.execute(req, onPreviousEventListNearMeRequest());
                        }
                    } else {
                        // Re-posts through the outer method, which first clears the handler so
                        // only one poll is pending.
                        waitForLocation(page, isLatest);
                    }
                } catch (Exception e) {
                    // Any exception thrown during a poll ends polling, because no further run is
                    // posted.
                    e.printStackTrace();
                }

            }
        }, 1000);
    }

    /**
     * Handles later pages. Both callbacks hide the adapter's loading state set in onLoadMore.
     * Success appends with the false flag and does not clear the list.
     */
    private RequestListener<GAPaginationResult<EventList>> onPreviousEventListNearMeRequest() {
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
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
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

                // Example: with lastPage at 3, a non-empty page 3 is appended and lastPage becomes
                // 4. An empty page leaves it at 3, so the next scroll asks for page 3 again.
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
     * With a province and a device location, it hides the list, shows progress and loads page 1
     * from storage, either refreshed or cached. With a province but no location, it polls and then
     * fetches page 1 over the network. Without a province, it does nothing.
     */
    private void checkNewEvents(boolean isRefresh) {

        // The first page is always 1, and lastPage is reset here before any loader can advance it.
        int page = 1;
        lastPage = 1;

        MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();

        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {

                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                if (isRefresh) {
                    onLoadEventAroundYouOnRefresh();
                } else {
                    onLoadEventAroundYouFromCache();
                }

            } else {
                waitForLocation(page, true);
            }
        }
    }


    /**
     * Repeats the caller's location checks because it reads the activity location again. It asks
     * storage for page 1 through loadAroundYou, passing true, the device location and
     * currentGALocation.
     */
    private void onLoadEventAroundYouOnRefresh() {

        int page = 1;

        MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();

        masterDataStorage = new GAMasterDataStorage(getActivity());
        if (masterDataStorage != null && currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                masterDataStorage.loadAroundYou(new GAMasterDataStorage.LoadDataListener<Event>() {
                    @Override
                    public void onLoadFailed(Exception e) {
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

                        progressBar.setVisibility(View.GONE);
                        // After a storage failure the list is cleared, and the adapter gets null
                        // with the same flag used for a first page.
                        adapter.addEvents(null, true);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataLoaded(List<Event> items) {
                        GALog.e("Event cache : SUCCESS");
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

                        // Only a non-empty result advances lastPage, from 1 to 2, so the next
                        // scroll fetches page 2 over the network.
                        if (items != null && items.size() > 0 && adapter != null) {

                            progressBar.setVisibility(View.GONE);
                            adapter.addEvents(items, true);
                            lastPage++;
                        }

                        adapter.notifyDataSetChanged();
                    }
                }, true, lastBestLoc, page, currentGALocation);


            } else {
                waitForLocation(page, true);
            }
        }


    }

    /**
     * Follows the same steps and callbacks as the refresh path but calls
     * loadEventAroundYouIfAvailable, so a resume can be served from stored data.
     */
    private void onLoadEventAroundYouFromCache() {

        int page = 1;
        MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();

        masterDataStorage = new GAMasterDataStorage(getActivity());
        if (masterDataStorage != null && currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                masterDataStorage.loadEventAroundYouIfAvailable(new GAMasterDataStorage.LoadDataListener<Event>() {
                    @Override
                    public void onLoadFailed(Exception e) {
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

                        progressBar.setVisibility(View.GONE);
                        adapter.addEvents(null, true);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataLoaded(List<Event> items) {
                        GALog.e("Event cache : SUCCESS");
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

                        if (items != null && items.size() > 0 && adapter != null) {

                            progressBar.setVisibility(View.GONE);
                            adapter.addEvents(items, true);
                            lastPage++;
                        }

                        adapter.notifyDataSetChanged();
                    }
                }, true, lastBestLoc, page, currentGALocation);


            } else {
                waitForLocation(page, true);
            }
        }


    }

    /**
     * Requests page lastPage for the current province, and city if one is set, in ascending order,
     * then appends it. Without a device location it polls first and sends the same page
     * afterwards.
     */
    private void checkPreviousEvent() {

        MainActivity activity = (MainActivity) getActivity();
        android.location.Location lastBestLoc = activity.getLastBestLocation();

        if (currentGALocation != null && currentGALocation.getProvince() != null) {
            if (lastBestLoc != null) {
                progressBar.setVisibility(View.VISIBLE);
                try {
                    GAEventListNearMeRequest req = new GAEventListNearMeRequest(getContext(), String.valueOf(lastPage), null, "asc", currentGALocation.getProvince().getId(), currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : null, lastBestLoc);
                    // Any exception from building or running the request is caught here and only
                    // printed.
                    spcMgr.execute(req, onPreviousEventListNearMeRequest());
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
        // Removing the pending poll stops the recursion in waitForLocation from running while the
        // fragment is stopped.
        pollHandler.removeCallbacksAndMessages(null);
        if (spcMgr.isStarted()) {
            // Asked to stop only when started, which keeps stop matched to the start in onStart.
            spcMgr.shouldStop();
        }
    }

    /**
     * Implemented by the host activity, which receives the Event behind a tapped list row.
     */
    public interface OnFragmentInteractionListener {
        void onEventPicked(Event event);
    }
}
