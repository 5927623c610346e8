/*
 * Hosts the pending-order list: it fetches pages of summaries through a RoboSpice SpiceManager and
 * feeds them to PendingOrderAdapter. A full reload, on resume or swipe-to-refresh, sets lastPage
 * to 1, clears the adapter and adds page 1. When the endless scroll listener calls onLoadMore, the
 * page in lastPage is fetched and appended as older entries, and each non-empty page advances
 * lastPage. Every request needs the host MainActivity's last best location; while none is known,
 * waitForLocation polls once a second before sending. The SpiceManager is started in onStart and
 * stopped in onStop, and requests are executed between those two.
 */
package id.co.bralerio.android.activity;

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
import id.co.bralerio.android.http.GAPendingOrderActivitiesRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;

import java.util.ArrayList;
import java.util.List;

public class PendingOrderFragment extends Fragment {

    private ListView listView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    private List<Summary> summaries;
    private PendingOrderAdapter adapter;
    private GAEndlessScrollListener endlessScroll;
    private Location lastBestLoc;
    /**
     * Runs requests on GASpiceService. onStart must have started it before execute is called.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Next page for load-more. It is reset to 1 on reload and incremented only after a non-empty
     * page, so an empty page is requested again on the next load-more.
     */
    private int lastPage = 1;

    public static PendingOrderFragment newInstance() {
        PendingOrderFragment fragment = new PendingOrderFragment();
        Bundle args = new Bundle();
        // The arguments bundle stays empty; nothing in this fragment reads it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(summaries != null)
            summaries = new ArrayList<>();

        listView    = (ListView) view.findViewById(R.id.activity_listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // The adapter keeps this fragment so it can call onShowPendingOrder when a row's ticket
        // button is tapped.
        adapter     = new PendingOrderAdapter(getContext(),this);
        listView.setAdapter(adapter);
        // Resets the endless-scroll state before reloading page 1 so that load-more starts over.
        // endlessScroll is assigned below; that works because the refresh callback only runs after
        // setup has finished.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                endlessScroll.resetValue();
                checkNewPendingOrderActivity();
            }
        });
        // The adapter's loading row is made visible before the next page is requested. The
        // previous-page listener hides it again on both success and failure.
        endlessScroll = new GAEndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                adapter.changeVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                checkPreviousPendingOrderActivity();
            }
        };
        listView.setOnScrollListener(endlessScroll);
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume. This relies on onViewCreated having already
        // assigned endlessScroll.
        endlessScroll.resetValue();
        checkNewPendingOrderActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void checkNewPendingOrderActivity(){
        lastPage = 1;
        // The host is cast to MainActivity, so this fragment works only inside that activity.
        MainActivity activity = (MainActivity) getActivity();
        lastBestLoc = activity.getLastBestLocation();
        if(lastBestLoc != null) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            try {
                // Always requests page 1, because a successful reload replaces the adapter's
                // contents.
                GAPendingOrderActivitiesRequest req = new GAPendingOrderActivitiesRequest(getContext(),String.valueOf(1),"asc",lastBestLoc);
                spcMgr.execute(req,onNewPendingOrderActivityRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Without a location, polling takes over and later sends the same page-1 request with
            // the new-items listener.
            waitForLocation(1,true);
        }
    }

    private RequestListener<GAPaginationResult<SummaryList>> onNewPendingOrderActivityRequest(){
        return new RequestListener<GAPaginationResult<SummaryList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(swipeLayout != null){
                    swipeLayout.setRefreshing(false);
                }
                if(listView != null){
                    listView.setVisibility(View.VISIBLE);
                }
                // A null exception is reported as no connection; otherwise
                // GAHelper.handleAPIException handles the error.
                if(spiceException != null){
                    GAHelper.handleAPIException(getContext(),spiceException,null);
                }else{
                    GAHelper.handleErrorMessage(getContext(),getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<SummaryList> result) {
                if(adapter != null) {
                    // Clears before adding so that a reload replaces the list rather than merging
                    // into it. An empty result leaves the adapter empty, and it then shows its
                    // not-found row. After a non-empty first page, lastPage becomes 2.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    if (result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()) {
                        if (adapter != null) {
                            progressBar.setVisibility(View.GONE);
                            adapter.addSummaries(result.item.getList(),true);
                            lastPage++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(swipeLayout != null){
                    swipeLayout.setRefreshing(false);
                }
                if(listView != null){
                    listView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /*
 * When Location can't be retrieved immediately, check it every 1 second until it's retrieved
 */
    private void waitForLocation(final int page,final boolean isLatest) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
        // new Handler() binds to the calling thread's Looper, which is the main thread for all
        // callers here. The runnable re-posts itself only while the location is still null. Any
        // exception inside, such as when the fragment no longer has an activity, is caught and
        // ends the polling because the re-post is never reached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    lastBestLoc = activity.getLastBestLocation();
                    if(lastBestLoc != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        GAPendingOrderActivitiesRequest req = null;
                        try {
                            req = new GAPendingOrderActivitiesRequest(getContext(), String.valueOf(page), "asc", lastBestLoc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isLatest picks the listener: true replaces the list with this page,
                        // false appends it as an older page.
                        if(isLatest) {
                            spcMgr.execute(req, onNewPendingOrderActivityRequest());
                        }else{
                            spcMgr.execute(req, onPreviousPendingOrderActivityRequest());
                        }
                    }else{
                        waitForLocation(page,isLatest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Requests the lastPage page without hiding the list, so existing rows stay visible while the
     * footer loader shows.
     */
    private void checkPreviousPendingOrderActivity(){
        MainActivity activity = (MainActivity) getActivity();
        lastBestLoc = activity.getLastBestLocation();
        if(lastBestLoc != null) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                GAPendingOrderActivitiesRequest req = new GAPendingOrderActivitiesRequest(getContext(),String.valueOf(lastPage),"asc",lastBestLoc);
                spcMgr.execute(req,onPreviousPendingOrderActivityRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            waitForLocation(lastPage,false);
        }
    }

    private RequestListener<GAPaginationResult<SummaryList>> onPreviousPendingOrderActivityRequest(){
        return new RequestListener<GAPaginationResult<SummaryList>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(swipeLayout != null){
                    swipeLayout.setRefreshing(false);
                }
                if(listView != null){
                    listView.setVisibility(View.VISIBLE);
                }
                if(adapter != null) {
                    // Hides the loading row that onLoadMore showed, so a failed load does not
                    // leave it spinning.
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                if(spiceException != null){
                    GAHelper.handleAPIException(getContext(),spiceException,null);
                }else{
                    GAHelper.handleErrorMessage(getContext(),getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(GAPaginationResult<SummaryList> result) {
                // Only a non-empty page advances lastPage.
                if(result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty()){
                    if(adapter != null) {
                        progressBar.setVisibility(View.GONE);
                        adapter.addSummaries(result.item.getList(), false);
                        lastPage++;
                    }
                }
                // Hides the loading row in every success case, including an empty page.
                if(adapter != null) {
                    adapter.changeVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(swipeLayout != null){
                    swipeLayout.setRefreshing(false);
                }
                if(listView != null){
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager; onStart starts it again when the
        // fragment returns.
        if(spcMgr.isStarted()){
            spcMgr.shouldStop();
        }
    }

    public void onShowPendingOrder(Summary summary){
        Intent intent = new Intent(getActivity(),TiketPendingOrderActivity.class);
        // The summary is passed as its toString text under the "summary" key, so the ticket
        // activity receives a String extra rather than the object.
        intent.putExtra("summary",summary.toString());
        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {

    }
}
