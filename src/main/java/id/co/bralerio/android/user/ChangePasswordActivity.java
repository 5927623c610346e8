/*
 * Screen where the user enters the current password and a new one twice, checks them locally, then
 * sends the change through a RoboSpice SpiceManager and reports the outcome. The manager is
 * started in onStart and stopped in onStop, and the progress dialog field is shown by submitChange
 * and cancelled by the request listener. When opened with the forgot-password extra, the screen
 * shows a hint first and, on leaving, can restart MainActivity instead of returning.
 */
package id.co.bralerio.android.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAChangePasswordRequest;
import id.co.bralerio.android.service.GASpiceService;

public class ChangePasswordActivity extends GABasicActivity {

    /**
     * Only the presence of this extra marks the reset flow; its value is never read here.
     */
    public static final String REQ_FORGOT_PASSWORD = "forgot_password";
    private ImageButton backButton;
    private Button doneButton;
    private EditText currentPasswordEditText, newPasswordEditText, retypeNewPasswordEditText;
    protected ProgressDialog dialog;
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra(REQ_FORGOT_PASSWORD)) {
            GAHelper.handlePopupMessage(this, "You just reset your password, we recommend you to change your password", null);
        }
        setContentView(R.layout.activity_change_password);
        currentPasswordEditText = (EditText) findViewById(R.id.current_password_editText);
        newPasswordEditText = (EditText) findViewById(R.id.new_password_editText);
        retypeNewPasswordEditText = (EditText) findViewById(R.id.retype_new_password_editText);
        doneButton = (Button) findViewById(R.id.done_btn);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChange(currentPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), retypeNewPasswordEditText.getText().toString());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only a reset-flow intent that also carries a location restarts MainActivity, passing
        // that location on and clearing the task so the earlier screens cannot be returned to;
        // every other case uses normal back navigation.
        if (getIntent() != null && getIntent().hasExtra(REQ_FORGOT_PASSWORD) && getIntent().hasExtra("location")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("location", getIntent().getStringExtra("location"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        // Applied in both branches, so the same transition runs whether this activity simply
        // finishes or MainActivity is started.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    private void submitChange(String currentPassword, String newPassword, String retypeNewPassword) {
        // Checks run in order: the current and new passwords must be non-empty, then the retype
        // must be non-empty, then it must equal the new password exactly, and only the first
        // failing check shows a message. For example, new "abc" with retype "abd" reports
        // password_not_matched.
        if (!TextUtils.isEmpty(currentPassword) && !TextUtils.isEmpty(newPassword)) {
            if (TextUtils.isEmpty(retypeNewPassword)) {
                GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_confirm_password_empty));
            } else if (!newPassword.equals(retypeNewPassword)) {
                GAHelper.handleErrorMessage(this, getResources().getString(R.string.password_not_matched));
            } else {
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading_goo));
                // Not cancelable, so it stays up until the listener below cancels it on success or
                // failure.
                dialog.setCancelable(false);
                dialog.show();
                GAChangePasswordRequest req = null;
                try {
                    // lastBestLocation is inherited from GABasicActivity and sent along with the
                    // passwords.
                    req = new GAChangePasswordRequest(this, currentPassword, newPassword, lastBestLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                spcMgr.execute(req, onChangedRequest());
            }
        } else {
            GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_password_empty));
        }
    }

    private RequestListener<Boolean> onChangedRequest() {
        return new RequestListener<Boolean>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The dialog is cancelled first so it does not stay up after a failure; the error
                // is reported only when an exception object is supplied.
                dialog.cancel();
                if (spiceException != null) {
                    GAHelper.handleAPIException(ChangePasswordActivity.this, spiceException, null);
                }
            }

            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                dialog.cancel();
                // The result separates success (true) from a rejected current password (false);
                // dismissing the success popup reuses onBackPressed, so the reset flow still ends
                // in MainActivity.
                if (aBoolean) {
                    GAHelper.handlePopupMessage(ChangePasswordActivity.this, getResources().getString(R.string.change_password_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onBackPressed();
                                }
                            }, false);
                } else {
                    GAHelper.handleErrorMessage(ChangePasswordActivity.this, getResources().getString(R.string.invalid_current_password));
                }
            }
        };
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
    protected void onStop() {
        super.onStop();
        if (spcMgr.isStarted()) {
            // shouldStop is called only on a manager that is running, pairing with the start in
            // onStart.
            spcMgr.shouldStop();
        }
    }
}
