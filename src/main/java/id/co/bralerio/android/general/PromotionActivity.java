/*
 * Lists promotion codes fetched for the device's last known location and copies a tapped code to
 * the clipboard. onCreate shows a progress dialog and calls onCreatePromotion. That method sends a
 * GAGetPromotionCodeRequest through the RoboSpice SpiceManager, or starts waitForLocation polling
 * when no location is known yet. The listener built by onGetPromotionCodeRequest dismisses the
 * dialog and either reports the error or appends the codes to PromotionAdapter and attaches it to
 * the list. The dialog is shared state: its showing flag is what keeps the polling loop alive. The
 * manager is started in onStart and stopped in onStop.
 */
package id.co.bralerio.android.general;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.PromotionList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAGetPromotionCodeRequest;
import id.co.bralerio.android.service.GASpiceService;

public class PromotionActivity extends GABasicActivity {

    private ImageButton backButton;
    private Button doneButton;
    private ListView promotionListView;
    private PromotionAdapter adapter;
    /**
     * Runs requests through GASpiceService. It is started in onStart and stopped in onStop.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Shown by onCreatePromotion and cancelled by the request listener or a failed request build.
     * While polling, its showing state decides whether the next poll still runs.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        doneButton = (Button)findViewById(R.id.done_btn);
        backButton = (ImageButton)findViewById(R.id.back_btn);
        promotionListView = (ListView)findViewById(R.id.promotion_listView);
        // Created here but attached to the list only on a successful response, so the list stays
        // empty until then.
        adapter = new PromotionAdapter(this);
        progressDialog = new ProgressDialog(this);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The dialog shown here cannot be cancelled by the user. Only the request listener, or a
        // request that cannot be made, dismisses it.
        onCreatePromotion();

        promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, which PromotionAdapter makes
                // the promotion's code string, hence the cast.
                String code = (String) adapterView.getItemAtPosition(position);
                GALog.d("CODE COUPON " + code);
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // The first argument is only the clip's label. The second argument, code, is the
                // text that is copied.
                ClipData clipData = ClipData.newPlainText("Copied Text", code);
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(PromotionActivity.this, "Copied", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts the manager against this activity as its context. It is paired with the
        // shouldStop call in onStop.
        spcMgr.start(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Stops only a manager that is running, so a stop without a prior start is skipped.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }

    }

    private void onCreatePromotion() {

        progressDialog.setMessage(getString(R.string.loading_goo));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // With a location, the request goes out at once. Without one, polling begins and
        // waitForLocation sends the request later, unless the user cancels the dialog meanwhile.
        if(getLastBestLocation() != null) {
            try {

                GAGetPromotionCodeRequest request = new GAGetPromotionCodeRequest(this, getLastBestLocation());
                spcMgr.execute(request, onGetPromotionCodeRequest());

            } catch (Exception ex) {
                ex.printStackTrace();
                // No request went out, so the dialog goes and the failure is shown as a failed
                // request's would be.
                progressDialog.cancel();
                GAHelper.handleAPIException(this, ex, null);
            }
        } else {
            // Made cancelable only on this path. While it waits for a location, a back press
            // dismisses the dialog, and that ends the polling loop.
            progressDialog.setCancelable(true);
            waitForLocation();
        }

    }

    /*---------------------------------------------------------------------------------------------/
    *  REQUEST LISTENER
    /--------------------------------------------------------------------------------------------*/

    private RequestListener<PromotionList> onGetPromotionCodeRequest() {

        return new RequestListener<PromotionList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Dismissed before either error branch so the screen is never left blocked on a
                // failure.
                progressDialog.cancel();
                // A null exception carries no cause to report, so a generic no-connection message
                // is shown instead.
                if (spiceException != null) {
                    GAHelper.handleAPIException(PromotionActivity.this, spiceException, null);
                }
                else {
                    GAHelper.handleErrorMessage(PromotionActivity.this, getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(final PromotionList promotionList) {
                progressDialog.cancel();
                // Appends to whatever the adapter already holds, and each successful response adds
                // its codes to the list.
                adapter.addPromotions(promotionList.getList());
                // Setting the adapter after filling it makes the list read the new count and draw
                // the rows.
                promotionListView.setAdapter(adapter);
            }
        };

    }

    // Polls every second until a location is available, then requests the promotion codes.
    private void waitForLocation() {
        GALog.d("wait for location ("+ System.currentTimeMillis() +" ms) ...");
        // A new Handler on the calling thread, the main thread from onCreate. Each poll therefore
        // runs on the main thread and can touch the dialog and views.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops polling once the screen is closing or the dialog is gone, whether the user
                // cancelled it or a listener dismissed it.
                if (isFinishing() || !progressDialog.isShowing()) return;

                try {

                    if(getLastBestLocation() != null) {
                        try {

                            // This request and listener match the ones in onCreatePromotion, so a
                            // late location ends in the same success and failure handling.
                            GAGetPromotionCodeRequest request = new GAGetPromotionCodeRequest(PromotionActivity.this, getLastBestLocation());
                            spcMgr.execute(request, onGetPromotionCodeRequest());

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            progressDialog.cancel();
                            GAHelper.handleAPIException(PromotionActivity.this, ex, null);
                        }
                    } else {
                        // Each miss posts exactly one new poll, so only one poll is pending at a
                        // time. There is no attempt limit; the loop ends when a location arrives
                        // or the screen is closed.
                        waitForLocation();
                    }

                } catch(Exception ex) {
                    // Only the stack trace is printed. No new poll is posted after an exception
                    // reaches here.
                    ex.printStackTrace();
                }

            }
        }, 1000);

    }

}
