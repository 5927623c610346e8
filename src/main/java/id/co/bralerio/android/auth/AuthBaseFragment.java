package id.co.bralerio.android.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.aldadex.lib.auth.facebook.FBAuthResult;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.LoginStorage;

/**
 * Base of the sign-in and sign-up pages. The host activity must implement Callback.
 */
public class AuthBaseFragment extends Fragment {

    protected Callback callback;

    protected ProgressDialog dialog;

    /**
     * Started in onStart and stopped in onStop, so requests only run while the page is started.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AuthBaseFragment.Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    protected void showProgress() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading_goo));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the progress dialog and shows the failure; a null exception is reported as no
     * connection.
     */
    protected void onRequestFailed(SpiceException spiceException) {
        dialog.cancel();
        if (spiceException != null) {
            GAHelper.handleAPIException(getActivity(), spiceException, null);
        } else {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_no_connection));
        }
    }

    /**
     * Keeps the signed-in user, its session token and its interests.
     */
    protected void saveLogin(AuthReturn result) {
        LoginStorage storage = new LoginStorage(getActivity());
        storage.user = result.getUser();
        storage.gooToken = result.getGooToken();
        storage.interests = result.getInterests();
        storage.save();
    }

    public interface Callback {
        /**
         * A Facebook account the server does not know: sign it up with this result.
         */
        void onSignUpFacebook(FBAuthResult result);

        void onLoginSuccess(String email);

        void onSignUpSuccess();

        void onForgot();
    }
}
