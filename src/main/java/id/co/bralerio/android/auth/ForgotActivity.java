/*
 * Password-reset request screen. It takes an email from the text field and rejects an empty one.
 * Otherwise it shows a non-cancelable progress dialog and sends a GAForgotPasswordRequest through
 * a SpiceManager, which is started in onStart and asked to stop in onStop. Success shows a popup
 * whose button closes the screen; failure reports the error and leaves the screen open.
 */
package id.co.bralerio.android.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAForgotPasswordRequest;
import id.co.bralerio.android.service.GASpiceService;

public class ForgotActivity extends Activity {

    private EditText forgotPasswordEditText;
    private Button submitButton;

    /**
     * The last email passed to submitForgot; it is set just before the request is sent.
     */
    private String email;

    /**
     * Created on each submission; both request outcomes cancel it, so it must be set before the
     * request is executed.
     */
    protected ProgressDialog dialog;

    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        forgotPasswordEditText = (EditText) findViewById(R.id.forgot_password_editText);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHelper.hideKeyboard(ForgotActivity.this, view);
                submitForgot(forgotPasswordEditText.getText().toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation that matches the slide-in used when AuthActivity opens this
        // screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    private void submitForgot(String email) {
        // TextUtils.isEmpty is true for null or a zero-length string, so whitespace-only input is
        // still sent.
        if (TextUtils.isEmpty(email)) {
            GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_email_empty));
        } else {
            this.email = email;

            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading_goo));
            // Not cancelable, so the user waits until the request listener dismisses it.
            dialog.setCancelable(false);

            dialog.show();
            GAForgotPasswordRequest req = new GAForgotPasswordRequest(this, email);
            spcMgr.execute(req, onForgotRequest());

        }
    }

    private RequestListener<String> onForgotRequest() {
        return new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.cancel();
                if (spiceException != null) {
                    GAHelper.handleAPIException(ForgotActivity.this, spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(ForgotActivity.this,
                            getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(String url) {
                // The returned string is not used; only the outcome matters.
                dialog.cancel();
                GAHelper.handlePopupMessage(ForgotActivity.this,
                        getResources().getString(R.string.forgot_password_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The screen closes only when the user presses the popup's button.
                                finish();
                            }
                        });
            }
        };
    }
    @Override
    protected void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shouldStop is called only on a started manager.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }
}
