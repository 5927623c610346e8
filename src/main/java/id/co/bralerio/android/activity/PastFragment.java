/*
 * Shows a paged list of past activities near the device's last known location, fetched through a
 * RoboSpice manager that runs between onStart and onStop. Each resume, pull-to-refresh, saved
 * review or successful delete reloads page 1 into the adapter, while scrolling to the end appends
 * the page held in lastPage and advances it. Every request needs a location from the host
 * MainActivity; when none is known yet, a Handler retries each second until one appears. Review
 * deletion follows the same pattern behind a confirmation dialog and a progress dialog. Comment
 * and edit actions open ReviewActivity for a result.
 */
package id.co.bralerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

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
import id.co.bralerio.android.http.GAPastActivitiesRequest;
import id.co.bralerio.android.http.GAReviewDeleteRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a MainActivity that also implements OnFragmentInteractionListener; onAttach
 * enforces the second, and every request path casts getActivity() to the first.
 */
public class PastFragment extends Fragment {


    /**
     * Started in onStart and asked to stop in onStop; all list and delete requests are executed
     * through it.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Created anew in onViewCreated and used only by the delete flow, where its showing state also
     * tells the delete polling whether to keep waiting.
     */
    protected ProgressDialog progressDialog;

    private OnFragmentInteractionListener mListener;
    private PastAdapter adapter;
    private List<Summary> summaries;
    private GAEndlessScrollListener endlessScroll;
    private ListView listView;
    /**
     * Next page number to ask for on load-more. Each non-empty appended page increments it, so
     * after pages 1 and 2 load it is 3; an empty page leaves it alone, so the next load-more asks
     * for the same page again.
     */
    private int lastPage = 1;

    private SwipeRefreshLayout swipeLayout;
    private ProgressBar progressBar;
    /**
     * Location sent with the latest list request, read again from MainActivity before each one.
     */
    private Location lastBestLoc;
    /**
     * Request code for ReviewActivity launches; a RESULT_OK result under it reloads page 1.
     */
    private static final int REQ_CODE_REVIEW = 100;

    /**
     * Attaches an empty arguments bundle; no arguments are read back in this class.
     */
    public static PastFragment newInstance() {
        PastFragment fragment = new PastFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a review that did not return RESULT_OK, leaves the list as it
        // is.
        if (requestCode == REQ_CODE_REVIEW && resultCode == Activity.RESULT_OK) {
            checkNewPastActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_past, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only created when the fragment has no list yet, so it survives the view being recreated.
        if (summaries == null) {
            summaries = new ArrayList<>();
        }

        listView = (ListView) view.findViewById(R.id.activity_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        progressDialog = new ProgressDialog(getActivity());

        // The adapter receives a reference to this fragment, and both success handlers fill it
        // through addSummaries.
        adapter = new PastAdapter(getContext(), this);
        listView.setAdapter(adapter);

        // Pull-to-refresh resets the endless-scroll state before reloading page 1, so paging
        // restarts from the top. endlessScroll is read only when the refresh fires, after the
        // assignment below has run.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                endlessScroll.resetValue();
                checkNewPastActivity();
            }
        });

        // onLoadMore puts the adapter in its VISIBLE state and redraws before fetching; both
        // handlers of that request set the state back to GONE. The page argument is not used,
        // lastPage decides which page loads.
        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                checkPreviousPastActivity();
            }
        };
        listView.setOnScrollListener(endlessScroll);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Must run before any spcMgr.execute; onResume, which issues the first load, comes after
        // onStart.
        spcMgr.start(getContext());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The interface declares no methods, so this only checks the host's type; a host that
        // fails the check throws while attaching.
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

        // endlessScroll already exists here because onViewCreated runs before onResume. Each
        // resume restarts paging and reloads page 1, including on return from ReviewActivity.
        endlessScroll.resetValue();

        checkNewPastActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        mListener = null;
    }


    /**
     * lastPage is reset to 1 before the request. It becomes 2 when a non-empty page 1 arrives,
     * however many reloads overlap (a saved review reloads, then onResume reloads again), so the
     * next load-more asks for page 2.
     */
    private void checkNewPastActivity() {
        lastPage = 1;
        // Requires a MainActivity host; this cast sits outside the try block.
        MainActivity activity = (MainActivity) getActivity();
        lastBestLoc = activity.getLastBestLocation();

        if(lastBestLoc != null) {
            // The list stays hidden behind the progress bar until either handler of
            // onNewPastActivityRequest makes it visible again.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            try {
                GAPastActivitiesRequest req = new GAPastActivitiesRequest(getContext(),
                        String.valueOf(lastPage), "asc", lastBestLoc);

                spcMgr.execute(req, onNewPastActivityRequest());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With no location yet, the poll later sends page 1 with the replacing handler; the
            // progress bar is not shown while waiting.
            waitForLocation(lastPage, true);
        }
    }

    /**
     * Handlers for a page-1 load; the failure path restores the same views as success but leaves
     * the adapter's rows untouched.
     */
    private RequestListener<GAPaginationResult<SummaryList>> onNewPastActivityRequest() {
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
                // A null exception is reported as no connection; otherwise GAHelper turns the
                // exception into a message.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<SummaryList> result) {
                if (adapter != null) {
                    // Clearing before adding makes a reload replace the rows. A null or empty page
                    // leaves the list empty and lastPage at 1, so the next load-more asks for page
                    // 1 again.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                        if(adapter != null) {
                            progressBar.setVisibility(View.GONE);
                            adapter.addSummaries(result.item.getList(), false);
                            lastPage = 2;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // Views are restored even when adapter is null.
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

    // Polls every second until a location is known, then requests the given page.
    private void waitForLocation(final int page, final boolean isLatest) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        // Each run without a location posts one more delayed run, so the chain continues until a
        // location is found or a step throws; a throw is printed and ends the chain because no new
        // run is posted.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    lastBestLoc = activity.getLastBestLocation();

                    if(lastBestLoc != null) {
                        GAPastActivitiesRequest req = null;
                        try {
                            req = new GAPastActivitiesRequest(getContext(),
                                    String.valueOf(page), "asc", lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isLatest picks the handler: true replaces the list with the result,
                        // false appends it.
                        if(isLatest) {
                            spcMgr.execute(req, onNewPastActivityRequest());
                        } else {
                            spcMgr.execute(req, onPreviousPastActivityRequest());
                        }

                    } else {
                        waitForLocation(page, isLatest);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Fetches page lastPage for load-more; unlike the page-1 reload it keeps the list visible and
     * only shows the progress bar.
     */
    private void checkPreviousPastActivity() {

        MainActivity activity = (MainActivity) getActivity();
        lastBestLoc = activity.getLastBestLocation();

        if(lastBestLoc != null) {

            progressBar.setVisibility(View.VISIBLE);

            try {
                GAPastActivitiesRequest req = new GAPastActivitiesRequest(getContext(),
                        String.valueOf(lastPage), "asc", lastBestLoc);

                spcMgr.execute(req, onPreviousPastActivityRequest());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // The page is captured now, so a page-1 reload that lands during the wait does not
            // change the page this poll sends.
            waitForLocation(lastPage, false);
        }
    }

    /**
     * Handlers for load-more pages; both paths return the adapter to its GONE state, ending the
     * loading state set in onLoadMore.
     */
    private RequestListener<GAPaginationResult<SummaryList>> onPreviousPastActivityRequest() {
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
                } else {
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
                if (adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                // Only a non-empty page is appended and advances lastPage: with lastPage 2, page 2
                // arrives with rows, they are appended and lastPage becomes 3.
                if(result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                    if(adapter != null) {
                        progressBar.setVisibility(View.GONE);
                        adapter.addSummaries(result.item.getList(), false);
                        adapter.notifyDataSetChanged();
                        lastPage++;
                    }
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only when the manager is started; onStart starts it again on the
        // next start.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }


    public interface OnFragmentInteractionListener {
    }

    /**
     * Asks for confirmation, then deletes the review using the current location; success reloads
     * page 1 and shows a toast, failure shows an error message.
     */
    public void onDeleteReview(final String reviewId) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        // Not cancelable while the request is sent, so only a handler's cancel
                        // closes it on that path.
                        progressDialog.setMessage(getString(R.string.loading_goo));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        MainActivity activity = (MainActivity) getActivity();
                        // A local variable, so the field used by the list requests is left
                        // unchanged.
                        Location lastBestLoc = activity.getLastBestLocation();

                        if(lastBestLoc != null) {
                            try {
                                GAReviewDeleteRequest req = new GAReviewDeleteRequest(getContext(), reviewId, lastBestLoc);
                                spcMgr.execute(req, onDeleteReviewRequest());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no location, the delete waits on the same one-second polling as
                            // the list requests, until the user cancels the progress dialog.
                            progressDialog.setCancelable(true);
                            waitForLocationDelete(reviewId);
                        }

                        break;

                    // No does nothing here; the alert dialog closes itself on either button.
                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure want to remove your review?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private RequestListener<Boolean> onDeleteReviewRequest() {
        return new RequestListener<Boolean>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Both paths cancel the progress dialog first, which also makes any delete polling
                // still checking isShowing stop.
                progressDialog.cancel();
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                progressDialog.cancel();
                // Reloads page 1 after the delete, which also resets lastPage to 1.
                checkNewPastActivity();
                Toast.makeText(getContext(), "Delete Review Success", Toast.LENGTH_LONG).show();
            }
        };
    }

    // Polls every second until a location is known, then sends the delete request; cancelling the
    // progress dialog ends the wait.
    private void waitForLocationDelete(final String reviewId) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops when the dialog is gone, for example after the user cancelled it while no
                // location was known; the delete is then never sent.
                if (!progressDialog.isShowing()) return;
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();

                    if(lastBestLoc != null) {
                        try {
                            GAReviewDeleteRequest req = new GAReviewDeleteRequest(getContext(), reviewId, lastBestLoc);
                            spcMgr.execute(req, onDeleteReviewRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same chain as waitForLocation: no location posts one more try a second
                        // later.
                        waitForLocationDelete(reviewId);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Opens ReviewActivity with the event string under the "event" extra; a RESULT_OK return
     * reloads page 1 through onActivityResult.
     */
    public void onComment(String event) {
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra("event", event);
        startActivityForResult(intent, REQ_CODE_REVIEW);
    }

    /**
     * Same launch for editing, passing the rating string under the "my rating" extra instead.
     */
    public void onEditComment(String myRating) {
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra("my rating", myRating);
        startActivityForResult(intent, REQ_CODE_REVIEW);
    }
}
