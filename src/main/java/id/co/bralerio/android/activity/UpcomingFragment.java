/*
 * Shows a pull-to-refresh, endlessly scrolling list of upcoming activities. The list is filled
 * page by page through RoboSpice requests, and each request is built with the host MainActivity's
 * last best location. onResume and swipe-to-refresh reset the scroll listener and reload page 1,
 * which replaces the adapter's contents; reaching the end of the list requests page lastPage and
 * appends it. While no location is known, a request is deferred and retried every second. Opening
 * one activity runs a detail request behind a progress dialog and, on success, starts
 * TicketValidationActivity.
 */
package id.co.bralerio.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.data.SummaryList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GADetailActivityRequest;
import id.co.bralerio.android.http.GAUpcomingActivitiesRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;

import java.util.ArrayList;
import java.util.List;

public class UpcomingFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView listView;
    private UpcomingAdapter adapter;
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    private List<Summary> summaries;
    private GAEndlessScrollListener endlessScroll;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Next page number to request when scrolling further. Each reload resets it to 1, and it rises
     * by one only when a response holds at least one item: after page 1 loads it is 2, so the next
     * scroll asks for page 2.
     */
    private int lastPage = 1;
    /**
     * Each request path re-reads this from MainActivity just before building its request, so a
     * value stored by an earlier call is not reused.
     */
    private Location lastBestLoc;
    /**
     * Created in onViewCreated, so onShowDetailActivity needs the view to have been created first.
     */
    private ProgressDialog progressDialog;

    public UpcomingFragment() {
    }

    /**
     * Sets an empty argument bundle; nothing in this fragment reads arguments.
     */
    public static UpcomingFragment newInstance() {
        UpcomingFragment fragment = new UpcomingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (summaries == null)
        {
            summaries = new ArrayList<>();
        }
        progressDialog = new ProgressDialog(getActivity());
        listView = (ListView) view.findViewById(R.id.activity_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        adapter = new UpcomingAdapter(getContext(), this);
        listView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // check location and fetch new data
                endlessScroll.resetValue();
                checkNewUpcomingActivity();
            }
        });

        // The listener is created here, and onResume calls resetValue on it; that works because
        // onViewCreated runs before onResume in the fragment lifecycle.
        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                // Shows the adapter's loading row before the request; both callbacks of
                // onPreviousUpcomingActivityRequest set it back to GONE.
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

                checkPreviousUpcomingActivity();
            }
        };
        listView.setOnScrollListener(endlessScroll);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every spcMgr.execute in this class runs against a manager started here and stopped in
        // onStop.
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty OnFragmentInteractionListener interface, or attaching
        // fails with a RuntimeException; separately, the request methods cast the host to
        // MainActivity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so each resume discards the loaded pages and
        // reloads page 1.
        endlessScroll.resetValue();
        checkNewUpcomingActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void checkNewUpcomingActivity() {
        // Reset before the request so that the success callback's increment leaves 2 for the first
        // scroll-triggered page.
        lastPage = 1;

        // The cast requires the host to be MainActivity, which supplies the location every request
        // is built with.
        MainActivity activity = (MainActivity)getActivity();
        lastBestLoc = activity.getLastBestLocation();

        if (lastBestLoc != null) {
            // show progress bar loading
            progressBar.setVisibility(View.VISIBLE);
            // The list stays hidden until a callback of onNewUpcomingActivityRequest shows it
            // again.
            listView.setVisibility(View.GONE);

            try {
                // Always asks for page "1" in ascending order, whatever lastPage holds.
                GAUpcomingActivitiesRequest req = new GAUpcomingActivitiesRequest(getContext(), String.valueOf(1), "asc", lastBestLoc);
                spcMgr.execute(req, onNewUpcomingActivityRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // With no location yet, polls once per second and then sends the same page-1 request
            // with the replacing listener.
            waitForLocation(1, true);
        }
    }

    private RequestListener<GAPaginationResult<SummaryList>> onNewUpcomingActivityRequest() {
        return new RequestListener<GAPaginationResult<SummaryList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Restores the views hidden by checkNewUpcomingActivity and stops the swipe
                // spinner before reporting the error.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                // A null exception is reported as a missing connection with the warn_no_connection
                // string instead of going through handleAPIException.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                }
                else
                {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<SummaryList> result) {
                if (adapter != null) {
                    // Old rows are cleared before the result is checked, so a null or empty page
                    // leaves the adapter empty and lastPage at 1.
                    adapter.clear();
                    adapter.notifyDataSetChanged();

                    if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() && adapter != null) {
                        progressBar.setVisibility(View.GONE);

                        // add items into adapter
                        adapter.addSummaries(result.item.getList(), false);
                        // Only a non-empty page advances the counter; after a reload it is 2.
                        lastPage++;
                    }
                    adapter.notifyDataSetChanged();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Retries every 1000 ms on the looper of the calling thread. Each run re-reads the location
     * and either sends the page request or schedules itself again. isLatest picks the replacing
     * listener when true and the appending listener otherwise. There is no retry limit, and only
     * the no-location branch reschedules. So an exception inside a run, such as getActivity
     * returning null after detachment, is printed and ends the chain.
     */
    private void waitForLocation(final int page, final boolean isLatest) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    lastBestLoc = activity.getLastBestLocation();

                    if (lastBestLoc != null) {
                        // show progress bar loading
                        progressBar.setVisibility(View.VISIBLE);

                        GAUpcomingActivitiesRequest req = null;

                        try {
                            // page is fixed when the wait starts, so a deferred scroll request
                            // asks for the lastPage value of that moment.
                            req = new GAUpcomingActivitiesRequest(getContext(), String.valueOf(page), "asc", lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isLatest) {
                            spcMgr.execute(req, onNewUpcomingActivityRequest());
                        } else {
                            spcMgr.execute(req, onPreviousUpcomingActivityRequest());
                        }
                    } else {
                        waitForLocation(page, isLatest);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Fetches the next page for the endless scroll. With lastPage at 3, two non-empty pages have
     * been loaded and page 3 is requested; lastPage itself changes only in the success callback.
     */
    private void checkPreviousUpcomingActivity() {
        MainActivity activity = (MainActivity)getActivity();
        lastBestLoc = activity.getLastBestLocation();

        if (lastBestLoc != null) {
            // show progress bar loading
            progressBar.setVisibility(View.VISIBLE);

            try {
                GAUpcomingActivitiesRequest req = new GAUpcomingActivitiesRequest(getContext(), String.valueOf(lastPage), "asc", lastBestLoc);
                spcMgr.execute(req, onPreviousUpcomingActivityRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Deferred with isLatest false, so the eventual response is appended through
            // onPreviousUpcomingActivityRequest.
            waitForLocation(lastPage, false);
        }
    }

    /**
     * Listener for appending a page. Unlike the reload listener it never clears the adapter, and
     * both of its callbacks hide the loading row shown by onLoadMore.
     */
    private RequestListener<GAPaginationResult<SummaryList>> onPreviousUpcomingActivityRequest() {
        return new RequestListener<GAPaginationResult<SummaryList>>() {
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
                }
                else
                {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<SummaryList> result) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }

                // A null or empty page adds nothing and leaves lastPage unchanged, so a later load
                // asks for the same page again.
                if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() && adapter != null) {
                    progressBar.setVisibility(View.GONE);

                    // add items into adapter
                    adapter.addSummaries(result.item.getList(), false);
                    lastPage++;
                }

                if (adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager, so an onStop without a matching start
        // leaves it untouched.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Opens one activity by id. The dialog cannot be cancelled while a request is in flight. It
     * becomes cancellable only on the location-wait path, where cancelling it ends the polling.
     */
    public void onShowDetailActivity(String activityId) {
        progressDialog.setMessage(getString(R.string.loading_goo));
        progressDialog.setCancelable(false);
        progressDialog.show();

        MainActivity activity = (MainActivity) getActivity();
        lastBestLoc = activity.getLastBestLocation();

        // The list stays hidden while the detail loads; the wait path shows it again if the user
        // cancels the dialog.
        listView.setVisibility(View.GONE);

        if (lastBestLoc != null) {
            try {
                GADetailActivityRequest req = new GADetailActivityRequest(getContext(), activityId, lastBestLoc);
                spcMgr.execute(req, onShowDetailActivityRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            progressDialog.setCancelable(true);
            waitForLocationDetailActivity(activityId);
        }
    }

    /**
     * Both callbacks cancel the dialog first, before the error is shown or the next screen is
     * opened.
     */
    private RequestListener<Summary> onShowDetailActivityRequest() {
        return new RequestListener<Summary>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();

                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                }
                else
                {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(Summary summary) {
                progressDialog.cancel();

                Intent intent = new Intent(getActivity(), TicketValidationActivity.class);
                // The Summary is passed as a String extra under the key "summary", in whatever
                // text form Summary.toString produces.
                intent.putExtra("summary", summary.toString());
                startActivity(intent);
            }
        };
    }

    /**
     * Uses the same one-second polling as waitForLocation, but for the detail request, and the
     * user may cancel its progress dialog, which ends it.
     */
    private void waitForLocationDetailActivity(final String activityId) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The user cancelled the wait: the list comes back.
                if (!progressDialog.isShowing()) {
                    listView.setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    lastBestLoc = activity.getLastBestLocation();

                    if (lastBestLoc != null) {
                        try {
                            GADetailActivityRequest req = new GADetailActivityRequest(getContext(), activityId, lastBestLoc);
                            spcMgr.execute(req, onShowDetailActivityRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitForLocationDetailActivity(activityId);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Required of the host by onAttach; it declares no methods.
     */
    public interface OnFragmentInteractionListener {
    }
}
