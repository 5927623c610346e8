/*
 * Collects either an e-mail and password or a Facebook sign-in, and sends both kinds through one
 * GALoginRequest on the inherited spcMgr, with a listener built by onLoginRequest. Each path calls
 * showProgress before executing. On success the listener closes the dialog, stores the AuthReturn
 * through saveLogin and reports to the callback. For a Facebook request, a failure caused by
 * GAStatusFailedException hands the Facebook result to the callback's sign-up path, and every
 * other failure goes to onRequestFailed. The spcMgr, dialog, callback and helper methods come from
 * AuthBaseFragment.
 */
package id.co.bralerio.android.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldadex.lib.auth.facebook.FBAuth;
import com.aldadex.lib.auth.facebook.FBAuthResult;
import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GAStatusFailedException;

/**
 * Sign-in page: e-mail and password, or a Facebook account. A Facebook account the server refuses
 * goes on to sign-up.
 */
public class LoginFragment extends AuthBaseFragment {

    /**
     * Social network name sent with a Facebook sign-in; RegisterFragment sends the same value for
     * a Facebook sign-up.
     */
    private static final String SOCMED_FACEBOOK = "facebook";

    private EditText emailEditText;
    private EditText passwordEditText;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Sets an empty argument bundle, so getArguments() returns a bundle rather than null for this
     * fragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields are assigned here, so the login button's listener can only read them after
        // the view exists.
        emailEditText = (EditText) view.findViewById(R.id.email_editText);
        passwordEditText = (EditText) view.findViewById(R.id.password_editText);

        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.hideKeyboard(getActivity(), v);
                // The text is read at click time, so the request uses whatever is in the fields at
                // that moment.
                doLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        view.findViewById(R.id.forgot_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgot();
            }
        });

        view.findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFacebookLogin();
            }
        });
    }

    private void doLogin(String email, String password) {
        // Checks run in order and stop at the first failure, and no request is sent after one. An
        // empty e-mail is reported even when the password is empty too. TextUtils.isEmpty only
        // catches zero length, so a blank of spaces passes.
        if (TextUtils.isEmpty(email)) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_email_empty));
        } else if (TextUtils.isEmpty(password)) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_password_empty));
        } else {
            showProgress();
            // E-mail sign-in fills the first two request arguments and leaves the three social
            // ones null; onFacebookResult does the reverse. The null fbResult tells the listener
            // this is an e-mail sign-in.
            spcMgr.execute(new GALoginRequest(getActivity(), email, password, null, null, null), onLoginRequest(email, null));
        }
    }

    private void doFacebookLogin() {
        // The result goes either to onFacebookResult or, as reason text, to the error display; no
        // progress is shown until a result arrives.
        FBAuth.signIn(getActivity(), new FBAuth.Callback() {
            @Override
            public void onSignedIn(FBAuthResult result) {
                onFacebookResult(result);
            }

            @Override
            public void onNotSignedIn(String reason) {
                GAHelper.handleErrorMessage(getActivity(), reason);
            }
        });
    }

    /**
     * Signs in with the Facebook account the sign-in control returned.
     */
    private void onFacebookResult(FBAuthResult result) {
        showProgress();
        // The Facebook e-mail is what onLoginSuccess later receives. The whole result is kept so a
        // refusal can pass it on to sign-up.
        spcMgr.execute(new GALoginRequest(getActivity(), null, null,
                SOCMED_FACEBOOK, result.getId(), result.getAccessToken()), onLoginRequest(result.getEmail(), result));
    }

    /**
     * fbResult is null for an e-mail sign-in. For a Facebook sign-in the server's refusal means it
     * does not know the account, which then goes to sign-up.
     */
    private RequestListener<AuthReturn> onLoginRequest(final String email, final FBAuthResult fbResult) {
        return new RequestListener<AuthReturn>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The server's refusal arrives as the cause of the SpiceException. The null checks
                // keep an e-mail sign-in, or a missing exception, on the generic failure path.
                if (fbResult != null && spiceException != null
                        && spiceException.getCause() instanceof GAStatusFailedException) {
                    // Sign-up takes over from here, so the dialog is closed before the Facebook
                    // result is handed on.
                    dialog.cancel();
                    callback.onSignUpFacebook(fbResult);
                } else {
                    onRequestFailed(spiceException);
                }
            }

            @Override
            public void onRequestSuccess(AuthReturn result) {
                // Order: close the dialog, persist the session, then notify, so the callback runs
                // after the login is saved.
                dialog.cancel();
                saveLogin(result);
                callback.onLoginSuccess(email);
            }
        };
    }
}
