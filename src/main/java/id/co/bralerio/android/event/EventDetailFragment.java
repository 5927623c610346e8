/*
 * Shows one event's details and a paginated list of its reviews, with a button that passes booking
 * to the host activity. onCreate parses the event JSON from the fragment arguments and builds an
 * EventDetailAdapter that shares the reviews list, and onResume attaches that adapter to the
 * ListView. Reviews are fetched with GAReviewGetRequest through a SpiceManager started in onStart
 * and stopped in onStop. Pull-to-refresh and the first view load request page 1, while scrolling
 * to the end requests lastPage. Each request needs the host's last best location and polls once a
 * second until one exists, and the host must be an EventActivity implementing
 * OnFragmentInteractionListener.
 */
package id.co.bralerio.android.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventType;
import id.co.bralerio.android.data.Rating;
import id.co.bralerio.android.data.RatingList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAReviewGetRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EventDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EventDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@Deprecated
public class EventDetailFragment extends Fragment implements EventDetailAdapter.ReviewCallback{

    /**
     * Started in onStart and stopped in onStop. All review requests in this class go through it.
     */
    private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    private static final String ARG_PARAM = "event";

    private Event event;
    private List<Rating> reviews;
    private ListView listView;
    private Button bookNowButton;
    private EventDetailAdapter adapter;
    /**
     * The next page to request when the list scrolls to its end. checkNewReviews resets it to 1,
     * and each non-empty result raises it by one. For example, a successful refresh takes it from
     * 1 to 2, so the next scroll load asks for page "2". An empty page leaves it unchanged.
     */
    private int lastPage = 1;

    // Swipe Refresh
    private SwipeRefreshLayout swipeLayout;

    private ProgressDialog progressDialog;

    private OnFragmentInteractionListener mListener;

    public EventDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the event JSON text under the "event" argument key, where onCreate reads it back.
     */
    public static EventDetailFragment newInstance(String event) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null guards keep any objects already held by this instance instead of replacing
        // them.
        if (this.event == null) this.event = new Event();
        if (this.reviews == null) this.reviews = new ArrayList<Rating>();
        this.progressDialog = new ProgressDialog(getActivity());

        String eventJson = getArguments().getString(ARG_PARAM);

        // Malformed JSON throws before parse runs. The error is only printed, so the event stays
        // blank and its id stays unset.
        try {
            this.event.parse(new JSONObject(eventJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter shares this fragment's reviews list and uses this fragment as its
        // ReviewCallback. The cast requires the host to be an EventActivity.
        this.adapter = new EventDetailAdapter(this.event, this.reviews, (EventActivity) getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = (ListView) view.findViewById(R.id.event_listView);
        this.bookNowButton = (Button) view.findViewById(R.id.book_now_button);
        this.swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        // Pull-to-refresh restarts paging from page 1. The request listeners stop the refresh
        // spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkNewReviews();
            }
        });

        // Loads the page held in lastPage, not the page number the scroll listener passes in, and
        // appends the result through the previous-review listener.
        this.listView.setOnScrollListener(new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                adapter.notifyDataSetChanged();
                checkPreviousReview();
            }
        });

        this.bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ROUTINE events go straight to choosing a ticket. Every other event type picks a
                // schedule first.
                if(event.getEventType() == EventType.ROUTINE)  {
                    mListener.onPickTicket();
                } else {
                    mListener.onPickingSchedule();
                }
            }
        });
        // Shown non-cancelable while the first page of reviews loads. In this class it is
        // dismissed only by the review request listeners.
        this.progressDialog.setMessage(getString(R.string.loading_goo));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Loads the first page of reviews for the parsed event.
        checkNewReviews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with shouldStop in onStop.
        this.spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws, so the listener is set
        // before any button click can use it.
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
        // Dropping the reference means the fragment no longer holds the detached activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.event == null) this.event = new Event();
        if (this.reviews == null) this.reviews = new ArrayList<Rating>();
        // The adapter is attached here rather than in onViewCreated, so the list has no adapter
        // until the first onResume.
        this.listView.setAdapter((this.adapter));
    }

    /**
     * Fetches page "1" sorted by "higher_rating" ascending, near the host's last best location.
     * The host must be an EventActivity, or the cast throws. With no location yet, it polls
     * through waitForLocation. Paging restarts here; a non-empty page raises lastPage.
     */
    private void checkNewReviews() {
        this.progressDialog.setMessage(getString(R.string.loading_goo));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.lastPage = 1;

        EventActivity activity = (EventActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        if(lastBestLoc != null) {
            try {
                GAReviewGetRequest req = new GAReviewGetRequest(getContext(), this.event.getId(), "higher_rating", "asc", String.valueOf(1), lastBestLoc);
                this.spcMgr.execute(req, onNewReviewListRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            waitForLocation(1, true);
        }
    }

    /**
     * Handles page-1 results. Both outcomes dismiss the progress dialog and the refresh spinner. A
     * failure that carries an exception goes to GAHelper.handleAPIException, and one without an
     * exception shows the no-connection message.
     */
    private RequestListener<GAPaginationResult<RatingList>> onNewReviewListRequest() {
        return new RequestListener<GAPaginationResult<RatingList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();
                if (swipeLayout != null) swipeLayout.setRefreshing(false);

                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<RatingList> result) {
                progressDialog.cancel();
                if (swipeLayout != null) swipeLayout.setRefreshing(false);
                // A null or empty result adds nothing and leaves lastPage as it is. A non-empty
                // page is passed to the adapter with true, while scroll loads pass false. lastPage
                // rises only when the adapter exists.
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                    if (adapter != null) {
                        adapter.addReviews(result.item.getList(), true);
                        adapter.notifyDataSetChanged();
                        lastPage++;
                    }
                }
            }
        };
    }

    /**
     * Works like checkNewReviews, but asks for lastPage instead of page 1, shows no progress
     * dialog, and routes results to the previous-review listener.
     */
    private void checkPreviousReview() { //yang ini manggil review dari api
        EventActivity activity = (EventActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        if(lastBestLoc != null) {
            try {
                GAReviewGetRequest req = new GAReviewGetRequest(getContext(), this.event.getId(), "higher_rating", "asc", String.valueOf(this.lastPage), lastBestLoc);

                this.spcMgr.execute(req, onPreviousReviewListRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            waitForLocation(this.lastPage, false);
        }
    }

    /**
     * Handles scroll-load results. Failure handling matches the page-1 listener, including
     * cancelling the progress dialog.
     */
    private RequestListener<GAPaginationResult<RatingList>> onPreviousReviewListRequest() {
        return new RequestListener<GAPaginationResult<RatingList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();
                if (swipeLayout != null) swipeLayout.setRefreshing(false);

                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<RatingList> result) {
                progressDialog.cancel();
                if (swipeLayout != null) swipeLayout.setRefreshing(false);
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                    if (adapter != null) {
                        // false here, in contrast to the true used for page-1 results.
                        adapter.addReviews(result.item.getList(), false);
                        adapter.notifyDataSetChanged();
                        lastPage++;
                    }
                }
            }
        };
    }

    /**
     * Retries every 1000 ms on a Handler created on the calling thread, with no retry limit, until
     * the host reports a location. It then requests the given page and picks the listener from
     * isLatest. If the fragment has lost its activity, the call on it throws, the outer catch
     * prints the exception, and polling ends.
     */
    private void waitForLocation(final int page, final boolean isLatest) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    EventActivity activity = (EventActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    if(lastBestLoc != null) {
                        GAReviewGetRequest req = null;
                        try {
                            req = new GAReviewGetRequest(getContext(), event.getId(), "higher_rating", "asc", String.valueOf(page), lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isLatest) {
                            spcMgr.execute(req, onNewReviewListRequest());
                        } else {
                            spcMgr.execute(req, onPreviousReviewListRequest());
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

    @Override
    public void onStop() {
        super.onStop();

        // Stops the manager only if onStart has started it.
        if(this.spcMgr.isStarted()) {
            this.spcMgr.shouldStop();
        }
    }

    /**
     * Re-sorts the reviews the adapter already holds and redraws the list. No new request is sent
     * and lastPage is not reset.
     */
    @Override
    public void onSortChangeReview(String sortBy, String sort) {
        GALog.d("Panggil Callback");
        EventActivity activity = (EventActivity) getActivity();
        activity.getLastBestLocation();

        adapter.sortReviews(sortBy,sort);
        adapter.notifyDataSetChanged();
    }

    /**
     * Polls for a location like waitForLocation, then requests page 1 with the given sortBy in
     * ascending order and sends the result to the page-1 listener. It leaves lastPage unchanged.
     */
    private void waitForLocationChangeSortReview(final String sortBy) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    EventActivity activity = (EventActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    if(lastBestLoc != null) {
                        GAReviewGetRequest req = null;
                        try {
                            req = new GAReviewGetRequest(getContext(), event.getId(), sortBy, "asc", String.valueOf(1), lastBestLoc);
                            spcMgr.execute(req, onNewReviewListRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        waitForLocationChangeSortReview(sortBy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Implemented by the host activity; in this class only the book-now button calls it, through
     * onPickTicket or onPickingSchedule.
     */
    public interface OnFragmentInteractionListener {
        void onPickTicket();

        void onPickingSchedule();

        void onAddWishlist();
    }
}
