/*
 * Reads the form fields, checks them in a fixed order and sends them as one GARegisterRequest on
 * the inherited spcMgr. The country spinner fills asynchronously: onViewCreated starts
 * GAMasterDataStorage with this fragment as LoadDataListener, and onDataLoaded replaces the
 * adapter's items. fbResult is the state that setData, fillFromFacebook, doRegister and the
 * request share, and it decides which optional request arguments are non-null. On success the
 * dialog is closed, the AuthReturn is stored with saveLogin, the next activity starts and the
 * callback is told.
 */
package id.co.bralerio.android.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.aldadex.lib.auth.facebook.FBAuthResult;
import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.general.CountryCodeAdapter;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GARegisterRequest;
import id.co.bralerio.android.storage.GAMasterDataStorage;

import java.util.List;

/**
 * Sign-up page. A Facebook result (setData) fills the form and its account is sent along; such a
 * sign-up needs no password. On success the new session is kept and SignUpSuccessActivity follows.
 */
public class RegisterFragment extends AuthBaseFragment implements GAMasterDataStorage.LoadDataListener<CountryCode> {

    /**
     * Same social network name LoginFragment sends; it is only passed when fbResult is non-null.
     */
    private static final String SOCMED_FACEBOOK = "facebook";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private Spinner countryCodeSpinner;
    private CountryCodeAdapter adapter;

    /**
     * Null for a plain e-mail sign-up. It lives in the fragment rather than the view, so a view
     * created after setData is still filled from it.
     */
    private FBAuthResult fbResult;

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameEditText = (EditText) view.findViewById(R.id.first_name_editText);
        lastNameEditText = (EditText) view.findViewById(R.id.last_name_editText);
        emailEditText = (EditText) view.findViewById(R.id.email_editText);
        phoneEditText = (EditText) view.findViewById(R.id.phone_editText);
        passwordEditText = (EditText) view.findViewById(R.id.password_editText);
        countryCodeSpinner = (Spinner) view.findViewById(R.id.country_code);

        // The adapter starts empty and only onDataLoaded fills it, so getSelectedItem returns null
        // until the countries arrive.
        adapter = new CountryCodeAdapter(getActivity(), Color.BLACK);
        countryCodeSpinner.setAdapter(adapter);
        // The outcome comes back to this fragment through onDataLoaded or onLoadFailed.
        new GAMasterDataStorage(getActivity()).loadCountriesUseCacheIfAvailable(this, true);

        view.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.hideKeyboard(getActivity(), v);
                doRegister();
            }
        });

        // setData may come before the view exists.
        fillFromFacebook();
    }

    public void setData(FBAuthResult result) {
        fbResult = result;
        fillFromFacebook();
    }

    private void fillFromFacebook() {
        // emailEditText serves as the sign that onViewCreated has run; before that only fbResult
        // is stored. Only first name, last name and e-mail are copied, and the password field
        // stays empty.
        if (fbResult != null && emailEditText != null) {
            firstNameEditText.setText(fbResult.getFirstName());
            lastNameEditText.setText(fbResult.getLastName());
            emailEditText.setText(fbResult.getEmail());
        }
    }

    private void doRegister() {
        // The last name is read later, inside the request, and is not checked; an empty one is
        // sent as an empty string.
        String firstName = firstNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String phone = phoneEditText.getText().toString();

        // Checks stop at the first failure, in this order: first name, e-mail present, e-mail
        // format, password. For example, an empty name together with a malformed e-mail only
        // reports the name.
        if (TextUtils.isEmpty(firstName)) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_empty_name));
        } else if (TextUtils.isEmpty(email)) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_email_empty));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_wrong_email));
        } else if (fbResult == null && TextUtils.isEmpty(password)) {
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_password_empty));
        } else {
            showProgress();
            // The country code only goes with a phone number; the spinner's item is the country id.
            GARegisterRequest req = new GARegisterRequest(getActivity(), email, password, firstName,
                    lastNameEditText.getText().toString(),
                    !TextUtils.isEmpty(phone) ? (String) countryCodeSpinner.getSelectedItem() : null,
                    phone,
                    fbResult != null ? SOCMED_FACEBOOK : null,
                    fbResult != null ? fbResult.getId() : null,
                    fbResult != null ? fbResult.getAccessToken() : null,
                    fbResult != null ? fbResult.getPicture() : null);
            // The four Facebook arguments are either all null or all read from fbResult.
            spcMgr.execute(req, onRegisterRequest());
        }
    }

    private RequestListener<AuthReturn> onRegisterRequest() {
        return new RequestListener<AuthReturn>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Every failure goes to the base class handler; unlike sign-in there is no special
                // case.
                onRequestFailed(spiceException);
            }

            @Override
            public void onRequestSuccess(AuthReturn result) {
                dialog.cancel();
                // The session is stored before the success screen opens and before the callback is
                // told.
                saveLogin(result);
                startActivity(new Intent(getActivity(), SignUpSuccessActivity.class));
                callback.onSignUpSuccess();
            }
        };
    }

    @Override
    public void onDataLoaded(List<CountryCode> data) {
        // Clearing first means that a second delivery replaces the list instead of appending to
        // it. notifyDataSetChanged makes the spinner redraw.
        adapter.clear();
        adapter.addCountryCodes(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(Exception e) {
        // The country code only matters with a phone number, so the form stays usable without it.
        e.printStackTrace();
    }
}
