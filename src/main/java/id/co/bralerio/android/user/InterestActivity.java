/*
 * Shows a three-column grid of interests the user can toggle, and saves the chosen interest ids to
 * the server. The selection starts from the interests in LoginStorage, and the adapter reads and
 * changes it through the InterestCallback methods. The interest list comes from
 * GAMasterDataStorage, which calls back onDataLoaded. Saving needs a location, so the save waits
 * until one exists, polling once a second, before it sends a GAInterestSaveRequest through the
 * SpiceManager. On success the returned list replaces the stored interests, and the activity
 * finishes with RESULT_OK.
 */
package id.co.bralerio.android.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.data.InterestList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAInterestSaveRequest;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.GAMasterDataStorage;
import id.co.bralerio.android.storage.LoginStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the load listener for the master data and as the callback the adapter uses for selection
 * state.
 */
public class InterestActivity extends GABasicActivity implements
        GAMasterDataStorage.LoadDataListener<Interest>,
        InterestAdapter.InterestCallback {
    /**
     * Supplies the interest list; it reports back through onDataLoaded or onLoadFailed.
     */
    private GAMasterDataStorage dataStorage;
    /**
     * Holds the user's saved interests: it is read once to seed the selection and overwritten
     * after a successful save.
     */
    private LoginStorage storage;
    private List<Interest> interests;
    private InterestAdapter adapter;
    private Button saveButton;
    private ImageButton backButton;
    /**
     * Selected interest ids. It starts from the stored interests; the adapter reads it through
     * isInterestSelected and changes it through onAddInterest and onRemoveInterest.
     */
    private List<String> tempInterest;
    /**
     * Network requests only run while this manager is started, which is between onStart and
     * onStop.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * While a save is pending this dialog is showing, and waitForLocation treats its dismissal as
     * the user cancelling.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        storage = new LoginStorage(this);
        dataStorage = new GAMasterDataStorage(this);
        interests = new ArrayList<>();
        tempInterest = new ArrayList<>();
        // With no stored interests the selection starts empty, so no cell is checked.
        if (storage.interests != null) {
            for (Interest interest : storage.interests) {
                tempInterest.add(interest.getId());
            }
        }
        progressDialog = new ProgressDialog(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.interest_recyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is passed as the Activity, the Context and the selection callback at once.
        adapter = new InterestAdapter(this, this, this);
        recyclerView.setAdapter(adapter);
        saveButton = (Button) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMessage(getString(R.string.loading_goo));
                // The dialog cannot be dismissed while a request is in flight;
                // onSaveSubscribedInterest makes it cancelable only when it has to wait for a
                // location.
                progressDialog.setCancelable(false);
                progressDialog.show();
                onSaveSubscribedInterest();
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Called after the adapter exists, because onDataLoaded does nothing while the adapter is
        // null.
        getInterests();
    }

    @Override
    protected void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The manager is stopped only if it was started, so a stop without a matching start is
        // skipped.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    private void getInterests() {
        if (dataStorage != null) {
            // Asks for the interest list and allows a cached copy when one is available; the
            // result arrives in onDataLoaded.
            dataStorage.loadInterestsUseCacheIfAvailable(this, true);
        }
    }

    private void onSaveSubscribedInterest() {
        // The request takes the lastBestLocation field inherited from GABasicActivity, so it is
        // only built once a location exists.
        if (getLastBestLocation() != null) {
            try {
                GAInterestSaveRequest req = new GAInterestSaveRequest(this, tempInterest, lastBestLocation);
                spcMgr.execute(req, onSaveInterestRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Lets the user dismiss the dialog while waiting; once it is dismissed, the polling
            // loop in waitForLocation stops.
            progressDialog.setCancelable(true);
            waitForLocation();
        }
    }

    /**
     * Builds a new listener for each request; both outcomes dismiss the progress dialog first.
     */
    private RequestListener<InterestList> onSaveInterestRequest() {
        return new RequestListener<InterestList>() {
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();
                // A null exception is treated as having no connection and shows the generic
                // warning instead of the API error handling.
                if (spiceException != null) {
                    GAHelper.handleAPIException(InterestActivity.this, spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(InterestActivity.this, getResources().getString(R.string.warn_no_connection));
                }
            }

            public void onRequestSuccess(InterestList interestList) {
                progressDialog.cancel();
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                // An empty or null list is stored as null, which matches the null check that seeds
                // the selection in onCreate.
                if (interestList != null && !interestList.getList().isEmpty()) {
                    storage.interests = interestList.getList();
                } else {
                    storage.interests = null;
                }
                storage.save();
                finish();
            }
        };
    }

    private void waitForLocation() {
        // Re-posts itself every 1000 ms until a location is available, then sends the same request
        // as onSaveSubscribedInterest. It stops once the activity is finishing or the user cancels
        // the progress dialog.
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check ends the loop: the activity is closing, or the user dismissed the
                // cancelable dialog.
                if (isFinishing() || !progressDialog.isShowing()) return;
                try {
                    if (getLastBestLocation() != null) {
                        try {
                            GAInterestSaveRequest req = new GAInterestSaveRequest(InterestActivity.this, tempInterest, lastBestLocation);
                            spcMgr.execute(req, onSaveInterestRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitForLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onLoadFailed(Exception e) {

    }

    @Override
    public void onDataLoaded(List<Interest> items) {
        // Each delivery clears the adapter before adding, so a second load replaces the grid
        // rather than appending to it.
        if (adapter != null) {
            adapter.clear();
            adapter.addInterest(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddInterest(String id) {
        // Called only when a cell switches from unchecked to checked.
        tempInterest.add(id);
    }

    @Override
    public void onRemoveInterest(String id) {
        // The String argument selects List.remove(Object), which removes the first equal id rather
        // than an index.
        tempInterest.remove(id);
    }

    @Override
    public boolean isInterestSelected(String id) {
        // A linear scan of the selection, called once for every cell the adapter binds.
        return tempInterest.contains(id);
    }
}
