/*
 * Shows the sign-up success screen, then finds the device location and loads the matching address
 * before opening the main screen. After a 3 s delay, onGetAddress reads the last best location; if
 * there is none yet, waitForLocation polls once a second. When a location exists,
 * GAMasterDataStorage loads the address and reports back through this activity's LoadDataListener
 * callbacks. onDataLoaded starts MainActivity in a fresh task and finishes this screen, while
 * onLoadFailed shows an error. The spice manager is started in onStart and stopped in onStop.
 */
package id.co.bralerio.android.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.octo.android.robospice.SpiceManager;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.GAMasterDataStorage;

import java.util.List;

public class SignUpSuccessActivity extends GABasicActivity implements GAMasterDataStorage.LoadDataListener<Location> {

    // spice manager
    private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    // handler --> delays the address lookup after the success screen is shown
    private Handler handler;

    /**
     * Results of its address load come back through onDataLoaded or onLoadFailed, because this
     * activity is passed in as the listener.
     */
    private GAMasterDataStorage masterDataStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_success);

        // The storage must exist before the delayed runnable runs, because onGetAddress uses it.
        masterDataStorage   = new GAMasterDataStorage(this);
        handler             = new Handler();
        // Exceptions from the lookup are only printed, so a failure here leaves the user on the
        // success screen with no message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    onGetAddress();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, 3000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    @Override
    public void onBackPressed() {
        if(handler != null) {
            // Cancels the pending 3 s lookup or location poll so back does not start a second load.
            // super.onBackPressed is never called, so back never simply closes the screen.
            handler.removeCallbacksAndMessages(null);
        }
        // Back skips the remaining delay and starts the lookup at once.
        onGetAddress();
    }

    /**
     * A non-null location goes straight to the storage load. A null one starts the one-second
     * polling chain in waitForLocation.
     */
    public void onGetAddress(){
        android.location.Location location = getLastBestLocation();
        if(location != null){
            try{
                masterDataStorage.loadAddressUseCacheIfAvailable(this, true, location);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // wait for location
            waitForLocation();
        }
    }


    /**
     * Polls every 1000 ms with no retry limit until a location appears or the screen is finishing.
     * Each poll is posted on handler, so back clears a pending one before starting anew.
     */
    private void waitForLocation(){
        GALog.d("wait for location ("+System.currentTimeMillis()+" ms) ...");

        // wait for location
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the chain once the activity is closing, for example after onDataLoaded has
                // called finish.
                if (isFinishing()) return;
                try{
                    android.location.Location location = getLastBestLocation();
                    if(location != null){
                        try{
                            masterDataStorage.loadAddressUseCacheIfAvailable(SignUpSuccessActivity.this, true, location);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // Each empty poll posts the next one, so polling goes on until a location
                        // appears.
                        waitForLocation();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }


    @Override
    public void onLoadFailed(Exception e) {
        // A null exception is treated as a lost connection and shows the generic no-connection
        // warning.
        if(e != null) {
            GAHelper.handleAPIException(this, e, null);
        }else{
            GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_no_connection));
        }
    }

    @Override
    public void onDataLoaded(List<Location> items) {
        Intent intent = new Intent(this, MainActivity.class);
        // Only the first loaded entry is passed on, as its toString, under the "location" extra.
        // An empty list would make get(0) throw.
        intent.putExtra("location", items.get(0).toString());
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so back from it
        // does not return to the sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);
        finish();
    }
}
