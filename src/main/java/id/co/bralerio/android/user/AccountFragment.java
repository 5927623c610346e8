/*
 * Shows the signed-in user's profile for editing: name, email, phone with country code, gender,
 * birth date, photo and a list of children, each read from LoginStorage. onViewCreated, onResume
 * and onActivityResult pick the signed-in or hidden layout, then call initMisc, initLoggedData and
 * newChild in that order. The MainActivity save button runs doEditProfile, which validates the
 * form and sends a GAEditProfileRequest through the fragment's SpiceManager once MainActivity has
 * a location. If no location is ready yet, it retries every second. Child deletion follows the
 * same location-then-request path. A successful response replaces and saves storage.user and
 * rebuilds the affected views. The country list loads asynchronously from onCreate, and its
 * selection is matched to the stored user.
 */
package id.co.bralerio.android.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.aldadex.lib.util.CommonHelper;
import com.aldadex.lib.util.GalleryCameraInvoker;
import com.aldadex.lib.util.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.hdodenhof.circleimageview.CircleImageView;

import id.co.bralerio.android.BaseMainFragment;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.general.CountryCodeAdapter;
import id.co.bralerio.android.general.HelpActivity;
import id.co.bralerio.android.general.PromotionActivity;
import id.co.bralerio.android.general.ReferralCodeActivity;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAChildDeleteRequest;
import id.co.bralerio.android.http.GAEditProfileRequest;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.GAMasterDataStorage;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGenderSpinnerAdapter;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own photo-picker callback (onProcessing, onBitmapResult,
 * onCancelGalleryCameraInvoker) and country-list listener (onDataLoaded, onLoadFailed). The same
 * instance is handed to GalleryCameraInvoker and GAMasterDataStorage.
 */
public class AccountFragment extends BaseMainFragment implements GalleryCameraInvoker.CallbackWithProcessing,
        GAMasterDataStorage.LoadDataListener<CountryCode> {

    /**
     * The camera and gallery codes go to the invoker in onChangePhoto and are checked again in
     * onActivityResult to clear isPickingPhoto on a cancelled pick. The child code tags every
     * ChildActivity launch so its result rebuilds the child rows.
     */
    private static final int REQ_CODE_CAMERA = 100;
    private static final int REQ_CODE_GALLERY = 101;
    private static final int REQ_CODE_CHILD = 102;
    private static final int REQ_CODE_INTEREST = 103;

    /**
     * Used both to write the birth date into dobTextView and to parse it back in the picker and on
     * save. The text view is the only place the chosen date lives, so both directions must use
     * this same pattern. For example, 5 March 1990 shows as "05 Mar 1990".
     */
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private Spinner genderSpinner;
    private GAGothamRoundedMediumTextView dobTextView;
    private RelativeLayout dobLayout;
    private Button interestButton;
    private View editProfileButton;
    private View promotionButton;
    private View helpButton;
    private View changePasswordButton;
    private View signOutButton;
    private View freeVoucherButton;
    private LinearLayout childLayout;
    private Spinner countryCodeSpinner;
    private CountryCodeAdapter adapter;
    private View loginContainer, accountContainer;
    private Button authorizeButton;
    private ImageView logoImageView;

    private CircleImageView profileImage;
    private ImageView plusImageView;

    /**
     * Null until a photo is processed. It is sent with each profile edit request as the photo.
     */
    private File changedPhotoFile;
    protected ProgressDialog progressDialog;

    private Context context;
    private OnFragmentInteractionListener mListener;
    /**
     * Started in onStart and stopped in onStop. Requests are executed through it only in between.
     */
    private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * Non-null only from onChangePhoto until onBitmapResult clears it. While it is set,
     * onActivityResult forwards every result to it.
     */
    private GalleryCameraInvoker invoker;
    /**
     * Set true when the invoker shows its option list, and false on a cancelled result, a
     * delivered bitmap, a cancelled invoker or a new tap on the photo.
     */
    private boolean isPickingPhoto;
    private GAMasterDataStorage dataStorage;
    private LoginStorage storage;
    private User user;

    public AccountFragment() {
    }

    /**
     * Returns a fresh instance with an empty argument bundle; nothing is read from the bundle
     * later.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The forward happens for any request code while a pick is in progress, and the
        // placeholder icons are hidden on each such result.
        if (invoker != null) {
            invoker.onActivityResult(requestCode, resultCode, data);
            plusImageView.setVisibility(View.GONE);
            logoImageView.setVisibility(View.GONE);
        }

        if (requestCode == REQ_CODE_CAMERA || requestCode == REQ_CODE_GALLERY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isPickingPhoto = false;
            }
        }
        // returning from the login screen
        if (requestCode == GAHelper.REQ_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // A new LoginStorage is created so the form shows the user as stored after sign-in,
            // not the instance read when the view was built.
            storage = new LoginStorage(getActivity());
            accountContainer.setVisibility(View.VISIBLE);
            initMisc();
            initLoggedData();
            newChild();
        }

        if (requestCode == REQ_CODE_CHILD && resultCode == Activity.RESULT_OK) {
            storage = new LoginStorage(getActivity());
            // Rows are cleared before re-adding, so the list is not duplicated. newChild then
            // appends the blank "add" row as the last entry.
            childLayout.removeAllViews();
            if (storage.user.getChild() != null && !storage.user.getChild().isEmpty()) {
                for (int i = 0; i < storage.user.getChild().size(); i++) {
                    addChild(i);
                }
            }
            newChild();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Country loading starts here, before any view exists. Its callbacks may therefore arrive
        // before or after onViewCreated.
        initStorage();

        adapter = new CountryCodeAdapter(getActivity(), Color.BLACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileImage = view.findViewById(R.id.profile_image);
        logoImageView = view.findViewById(R.id.logo_imageView);
        plusImageView = view.findViewById(R.id.plus_imageView);
        firstNameEditText = view.findViewById(R.id.first_name_editText);
        lastNameEditText = view.findViewById(R.id.last_name_editText);
        emailEditText = view.findViewById(R.id.email_address_editText);
        phoneEditText = view.findViewById(R.id.phone_number_editText);
        genderSpinner = view.findViewById(R.id.gender_spinner);
        dobTextView = view.findViewById(R.id.dob_textView);
        dobLayout = view.findViewById(R.id.dob_layout);
        interestButton = view.findViewById(R.id.interest_btn);
        editProfileButton = view.findViewById(R.id.edit_profile_btn);
        promotionButton = view.findViewById(R.id.promotion_btn);
        helpButton = view.findViewById(R.id.help_btn);
        changePasswordButton = view.findViewById(R.id.change_password_btn);
        signOutButton = view.findViewById(R.id.sign_out_btn);
        freeVoucherButton = view.findViewById(R.id.get_free_voucher_btn);
        childLayout = view.findViewById(R.id.child_layout);
        countryCodeSpinner = view.findViewById(R.id.country_code);
        loginContainer = view.findViewById(R.id.login_container);
        accountContainer = view.findViewById(R.id.account_container);
        authorizeButton = view.findViewById(R.id.authorize_btn);


        // The storage read here decides the branch. When signed in, the order matters: initMisc
        // clears the child rows and creates progressDialog before initLoggedData adds rows and
        // newChild appends the add row.
        storage = new LoginStorage(getActivity());
        if (storage.isUserLogin()) {
            if (accountContainer != null) {
                accountContainer.setVisibility(View.VISIBLE);
            }

            initMisc();
            initLoggedData();
            newChild();

        } else {
            // A signed-out user only gets the container hidden. Field setup is skipped, while
            // initControl below still wires every button and the MainActivity save button.
            accountContainer.setVisibility(View.GONE);

        }

        initControl();
    }

    private void initStorage() {
        dataStorage = new GAMasterDataStorage(getActivity());
        // The second argument is passed through unchanged. Results arrive at onDataLoaded, or at
        // onLoadFailed, which falls back to an uncached load.
        dataStorage.loadCountriesUseCacheIfAvailable(AccountFragment.this, true);
    }


    /**
     * Copies the stored user into the form fields. It does not clear the child rows itself and
     * relies on initMisc having done so first.
     */
    private void initLoggedData() {
        firstNameEditText.setText(storage.user.getFirstName());
        lastNameEditText.setText(storage.user.getLastName());
        emailEditText.setText(storage.user.getEmail());
        phoneEditText.setText(storage.user.getPhoneNumber());
        // With no stored birth date, the text view keeps whatever text it already had. Later
        // parsing of that text falls back to today in the picker and to no timestamp in the
        // request.
        if (storage.user.getBirthDate() != null) {
            SimpleDateFormat formatBirth = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
            String dob = formatBirth.format(storage.user.getBirthDate());
            dobTextView.setText(dob);
        }
        genderSpinner.setAdapter(new GAGenderSpinnerAdapter(getActivity()));
        // Only a gender whose enum name equals "female", case-insensitively, selects position 1.
        // Any other value, or null, selects position 0.
        if (storage.user.getGender() != null && storage.user.getGender().name().equalsIgnoreCase("female")) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(0);
        }
        // One row is added per child in list order. Each row captures its list index for later
        // edit and delete actions.
        if (storage.user.getChild() != null) {
            for (int i = 0; i < storage.user.getChild().size(); i++) {
                addChild(i);
            }
        }
    }

    /**
     * Prepares the signed-in layout: sets the country adapter, selects the user's country if the
     * list is already loaded, clears child rows, creates progressDialog and loads the profile
     * picture.
     */
    private void initMisc() {
        countryCodeSpinner.setAdapter(adapter);
        // This selection only succeeds if countries have already arrived. Otherwise onDataLoaded
        // repeats it once they load.
        setCountryCodeIntoAdapter();
        childLayout.removeAllViews();
        // progressDialog is created only on this signed-in path. doEditProfile and onDeleteChild
        // show it, so they depend on initMisc having run.
        progressDialog = new ProgressDialog((getActivity()));
        logoImageView.setAlpha(0.2f);
        if (!TextUtils.isEmpty(storage.user.getPicture())) {
            final MainActivity activity = (MainActivity) getActivity();
            // The MainActivity cache is keyed by picture URL and holds the already circle-cropped
            // bitmap. A hit is shown directly without loading or cropping.
            Bitmap cached = activity.getCache().get(storage.user.getPicture());
            if (cached != null) {
                plusImageView.setVisibility(View.GONE);
                logoImageView.setVisibility(View.GONE);
                profileImage.setImageBitmap((cached));
            } else {

                // On a cache miss, the picture loads asynchronously. Failure and cancellation do
                // nothing, so the placeholder plus and logo icons stay visible.
                ImageLoader.getInstance().loadImage(storage.user.getPicture(), GAHelper.getOption(getActivity()), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        plusImageView.setVisibility(View.GONE);
                        logoImageView.setVisibility(View.GONE);
                        Bitmap circle = ImageHelper.cropBitmapToCircle(getActivity(), loadedImage);
                        profileImage.setImageBitmap(circle);
                        // The cropped result is stored under the loaded URI, so the next initMisc
                        // with the same picture takes the cache path.
                        activity.getCache().put(imageUri, circle);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    private void initControl() {

        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the flag before starting a new pick, so a stale value from an earlier
                // pick does not carry over.
                isPickingPhoto = false;
                onChangePhoto();
            }
        });

        dobLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
                Date birthday = null;
                try {
                    // The current label is the picker's starting date. Text that does not match
                    // DISPLAY_DATE_FORMAT, such as an empty label, is logged, and the picker opens
                    // at today.
                    birthday = format.parse(dobTextView.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    GALog.e(e);
                    birthday = new Date();
                }

                showDatePickerDialog(birthday);
            }


        });

        interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InterestActivity.class);
                startActivity(intent);
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        promotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PromotionActivity.class);
                startActivity(i);
                // Each of these screens opens with a slide-in-from-right transition while the
                // current one fades out.
                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HelpActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSignOut();
            }
        });
        freeVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ReferralCodeActivity.class);
                startActivity(i);
                // This screen slides in from the top instead of from the right.
                getActivity().overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);
            }
        });

        // The save control belongs to MainActivity's layout, not this fragment's. The listener is
        // set again each time initControl runs, and the latest fragment to run it receives the
        // taps.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditProfile();
            }
        });
    }

    /**
     * Validates the form and submits the edited profile.
     */
    public void doEditProfile() {
        // Only first name and email are validated; last name, phone and birth date are sent as
        // entered.
        String errorMessage = validateForm(getActivity(), firstNameEditText.getText().toString(), emailEditText.getText().toString());
        if (errorMessage != null) {
            GAHelper.handleErrorMessage(getActivity(), errorMessage);
        } else {
            progressDialog.setMessage(getString(R.string.loading_goo));
            progressDialog.setCancelable(false);
            progressDialog.show();

            CommonHelper.hideKeyboard(getActivity(), getView());
            // The cast relies on the country adapter exposing String items. The selected country
            // is sent only when the phone field is non-empty. For example, an empty phone sends a
            // null country and an empty phone string.
            String countryId = (String) countryCodeSpinner.getSelectedItem();
            onProfileChanged(
                    String.valueOf(firstNameEditText.getText()),
                    String.valueOf(lastNameEditText.getText()),
                    String.valueOf(emailEditText.getText()),
                    !TextUtils.isEmpty(phoneEditText.getText()) ? countryId : null,
                    String.valueOf(phoneEditText.getText()),
                    genderSpinner.getSelectedItemPosition(),
                    dobTextView.getText().toString(),
                    changedPhotoFile);
        }

    }

    /**
     * Checks run in order, and the first failure's message is returned. For example, first name
     * "Ana" with email "ana@" passes the first two checks and fails Android's
     * Patterns.EMAIL_ADDRESS match, giving warn_wrong_email. A null result means the form is
     * valid.
     */
    private String validateForm(Context context, String firstName, String emailAddress) {
        String result;

        if (TextUtils.isEmpty(firstName)) {
            result = context.getResources().getString(R.string.warn_empty_name);
        } else if (TextUtils.isEmpty(emailAddress)) {
            result = context.getResources().getString(R.string.warn_email_empty);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            result = context.getResources().getString(R.string.warn_wrong_email);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before execute is called in onProfileChanged or in the
        // delete path.
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; the sign-out button calls it directly.
        // Attaching to any other context throws here.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity activity = (MainActivity) getActivity();
        // Reloads only when the third flag in MainActivity's updated array is set. It clears that
        // flag afterwards, so each time it is set causes one reload.
        if (activity.getUpdated()[2]) {
            storage = new LoginStorage(getActivity());
            if (storage.isUserLogin()) {
                if (accountContainer != null) {
                    accountContainer.setVisibility(View.VISIBLE);
                }

                initMisc();
                initLoggedData();
                newChild();

            } else {
                accountContainer.setVisibility(View.GONE);

            }
            activity.setUpdated(false, 2);
        }
    }

    /**
     * Builds and sends the edit request once a location exists. The birth date text is turned into
     * a Unix timestamp in seconds, or null if it cannot be parsed.
     */
    private void onProfileChanged(final String firstName, final String lastName,
                                  final String email, final String countyCodeId,
                                  final String phone, final int gender,
                                  final String dob, final File photo) {
        MainActivity activity = (MainActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        // Spinner position is offset by one. For example, position 0 sends "1", and position 1
        // (female) sends "2".
        final int genderCode = gender + 1;
        Date date = null;
        DateFormat formatter;
        formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
        try {
            // Integer division below drops milliseconds. For example, "05 Mar 1990" parses to
            // midnight local time, and its epoch milliseconds divided by 1000 give whole seconds.
            date = formatter.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (lastBestLoc != null) {
            try {
                GAEditProfileRequest req = new GAEditProfileRequest(getContext(),
                        firstName,
                        lastName,
                        date != null ? String.valueOf(date.getTime() / 1000) : null,
                        email,
                        String.valueOf(genderCode),
                        countyCodeId,
                        phone,
                        photo,
                        lastBestLoc);

                // A new listener is created for each request; it closes progressDialog on both
                // outcomes.
                spcMgr.execute(req, onProfileChangeRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No request is built without a location. Instead, the same already-offset values are
            // handed to a retry loop, which the user may end by cancelling the progress dialog.
            progressDialog.setCancelable(true);
            waitForLocation(firstName, lastName, email, countyCodeId, phone, genderCode, dob, photo);
        }
    }

    /**
     * The two outcomes share one rule: the form is redrawn from storage.user. On failure, that is
     * the previous stored user; on success, it is the server's returned user.
     */
    private RequestListener<User> onProfileChangeRequest() {
        return new RequestListener<User>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();

                // On failure, the first name, email, phone, gender and picture are reset to the
                // stored values, discarding the edits the user had typed.
                firstNameEditText.setText(storage.user.getFirstName());
                emailEditText.setText(storage.user.getEmail());
                phoneEditText.setText(storage.user.getPhoneNumber());
                if (storage.user.getGender() != null && storage.user.getGender().name().equalsIgnoreCase("female")) {
                    genderSpinner.setSelection(1);
                } else {
                    genderSpinner.setSelection(0);
                }
                if (!TextUtils.isEmpty((storage.user.getPicture()))) {
                    ImageLoader.getInstance().displayImage(storage.user.getPicture(), profileImage);
                }

                // A null exception gets the generic no-connection message; otherwise GAHelper
                // turns the API error into a message.
                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(User user) {
                progressDialog.cancel();
                // The returned user replaces the stored one and is saved. Later reloads in
                // onResume and the child rows read this version.
                storage.user = user;
                storage.save();

                firstNameEditText.setText(storage.user.getFirstName());
                emailEditText.setText(storage.user.getEmail());
                phoneEditText.setText(storage.user.getPhoneNumber());

                if (storage.user.getGender() != null && storage.user.getGender().name().equalsIgnoreCase("female")) {
                    genderSpinner.setSelection(1);
                } else {
                    genderSpinner.setSelection(0);
                }
                Toast.makeText(getContext(), "Your Profile has been updated", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Polls once every 1000 ms, posted on a Handler of the calling thread, and re-posts itself for
     * as long as getLastBestLocation returns null. There is no retry limit, and the progress
     * dialog stays shown while it waits, unless the user cancels it. The birth date text is parsed
     * again on every attempt.
     */
    private void waitForLocation(final String firstName,
                                 final String lastName,
                                 final String email,
                                 final String countryCodeId,
                                 final String phone,
                                 final int gender,
                                 final String dob,
                                 final File photo) {
        // Logs the current time in milliseconds on each attempt, so the interval between retries
        // can be seen in the log.
        GALog.d("wait for location ("
                + (System.currentTimeMillis())
                + " ms) ...");
        // Any exception inside the runnable, including a null activity after detach, is printed
        // and ends the loop without calling either request listener; so does a cancelled dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog that is no longer showing stops the chain before any location lookup or
                // request.
                if (!progressDialog.isShowing()) return;
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    Date date = null;
                    DateFormat formatter;
                    formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
                    try {
                        date = formatter.parse(dob);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (lastBestLoc != null) {
                        try {
                            GAEditProfileRequest req = new GAEditProfileRequest(getContext(),
                                    firstName,
                                    lastName,
                                    date != null ? String.valueOf(date.getTime() / 1000) : null,
                                    email,
                                    String.valueOf(gender),
                                    countryCodeId,
                                    phone,
                                    photo,
                                    lastBestLoc);

                            spcMgr.execute(req, onProfileChangeRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each miss posts a new delayed runnable rather than looping in place, so
                        // the main thread is not blocked between attempts.
                        waitForLocation(firstName, lastName, email, countryCodeId, phone, gender, dob, photo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }


    /**
     * Builds a new invoker for each pick. Its camera and gallery hooks each let the base class
     * produce the processed file, then write a downscaled JPEG thumbnail at quality 80 next to it.
     * They return the processed file, not the thumbnail, or null if the thumbnail cannot be
     * written.
     */
    protected void onChangePhoto() {
        invoker = new GalleryCameraInvoker() {
            @Override
            protected int maxImageWidth() {
                return getActivity().getResources().getDimensionPixelSize(R.dimen.max_create_place_image_width);
            }

            @Override
            protected File onProcessingImageFromCamera(String filePath) {
                File realFile = super.onProcessingImageFromCamera(filePath);

                int targetW = getResources().getDimensionPixelSize(R.dimen.create_place_photo_thumb_width);

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A bounds-only decode reads the width without allocating pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(realFile.getPath(), bmOptions);
                int photoW = bmOptions.outWidth;

                // Determine how much to scale down the image
                int scaleFactor = photoW / targetW;

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(realFile.getPath(), bmOptions);
                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
                bitmap.recycle();
                String pn = realFile.getPath();
                // Every occurrence of "JPEG" in the path becomes "THUMB". A path without that text
                // maps to itself, so the thumbnail would be written over the processed file.
                pn = pn.replace("JPEG", "THUMB");
                File pictureFile = new File(pn);
                try {
                    // write the bytes in file
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(imageStream.toByteArray());
                    fos.close();
                } catch (FileNotFoundException e) {
                    // Write failures return null in place of the file, while any other throwable
                    // is rethrown. Each exit first requests a garbage collection.
                    System.gc();
                    return null;
                } catch (IOException e) {
                    System.gc();
                    return null;
                } catch (Throwable e) {
                    System.gc();

                    throw e;
                }

                System.gc();

                return realFile;
            }

            @Override
            protected File onProcessingImageFromGallery(InputStream inputStream) throws IOException {
                File realFile = super.onProcessingImageFromGallery(inputStream);

                int targetW = getResources().getDimensionPixelSize(R.dimen.create_place_photo_thumb_width);

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Same thumbnail steps as the camera hook, starting from the file the base class
                // made from the gallery stream.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(realFile.getPath(), bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                int scaledHeight = photoH * targetW / photoW;

                // Determine how much to scale down the image
                int scaleFactor = photoW / targetW;

                // Decode the image file into a Bitmap sized to fill the view
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(realFile.getPath(), bmOptions);
                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
                bitmap.recycle();
                String pn = realFile.getPath();
                pn = pn.replace("JPEG", "THUMB");
                File pictureFile = new File(pn);

                try {
                    // write the bytes in file
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(imageStream.toByteArray());
                    fos.close();
                } catch (FileNotFoundException e) {
                    System.gc();
                    return null;
                } catch (IOException e) {
                    System.gc();
                    return null;
                } catch (Throwable e) {
                    System.gc();

                    throw e;
                }

                System.gc();

                return realFile;

            }

            @Override
            protected void onShowOptionList(Context context) {
                super.onShowOptionList(context);
                // Sets the flag only once the option list is actually shown.
                isPickingPhoto = true;
            }
        };
        // This fragment is both the host for activity results and the callback target for the
        // processed file.
        invoker.invokeGalleryAndCamera(this, this, REQ_CODE_CAMERA, REQ_CODE_GALLERY, true);
    }

    private void showDatePickerDialog(Date date) {
        // The Calendar is shared by the dialog's listeners and is updated as the user scrolls, so
        // the set button reads the latest picked day.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Lollipop and above use a custom date picker dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle(new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(date));
            dialog.setContentView(R.layout.view_date_picker);
            final DatePicker datePicker = dialog.findViewById(R.id.date_picker);
            final View setButton = dialog.findViewById(R.id.set_button);
            final View cancelButton = dialog.findViewById(R.id.cancel_button);
            dialog.setCancelable(true);

            dialog.show();

            // The minimum date comes from GAHelper and applies on both dialog paths.
            datePicker.setMinDate(GAHelper.getMinimumBirthdate());
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // init sets the same date again and attaches the listener that keeps the dialog title
            // in step with the picker.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    dialog.setTitle(new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(cal.getTime()));
                }
            });

            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar months are zero-based, and the picker's month is passed through
                    // unchanged. For example, year 1990, month 2 and day 5 format as "05 Mar
                    // 1990". Cancel leaves the label as it was.
                    cal.set(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth());
                    SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
                    Date birthday = cal.getTime();
                    dobTextView.setText(format.format(birthday));
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // For older Android versions
        } else {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // A fresh Calendar keeps the current time of day. Only the date part
                            // reaches the label, so the time has no effect.
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, monthOfYear, dayOfMonth);
                            SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
                            Date birthday = cal.getTime();
                            dobTextView.setText(format.format(birthday));
                        }
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE));
            dialog.show();
            dialog.setCancelable(true);
            // The older dialog is forced into spinner mode with the calendar view hidden, and it
            // uses the same minimum birth date.
            DatePicker datePicker = dialog.getDatePicker();
            datePicker.setMinDate(GAHelper.getMinimumBirthdate());
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getDatePicker().setSpinnersShown(true);
        }


    }

    @Override
    public void updateFragment() {

    }

    public interface OnFragmentInteractionListener {
        void onSignOut();
    }

    /**
     * Adds a row for an existing child, labelled with the first and last name. Tapping the name
     * opens ChildActivity with that child's toString under "child", and the delete button asks for
     * confirmation. The index is captured when the row is built, which stays correct because every
     * change rebuilds all rows.
     */
    public void addChild(final int childIndex) {
        View view = View.inflate(getActivity(), R.layout.view_add_child, null);
        childLayout.addView(view);
        GAGothamRoundedMediumTextView childTextView = view.findViewById(R.id.child_textView);
        ImageButton addChildButton = view.findViewById(R.id.add_child_button);
        ImageButton deleteChildButton = view.findViewById(R.id.delete_child_button);
        if (storage.user.getChild() != null && !storage.user.getChild().isEmpty()) {
            childTextView.setText(storage.user.getChild().get(childIndex).getFirstName()
                    + " "
                    + storage.user.getChild().get(childIndex).getLastName());
            addChildButton.setVisibility(View.GONE);
        }

        childTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildActivity.class);
                intent.putExtra("child",
                        storage.user.getChild().get(childIndex).toString());
                startActivityForResult(intent, REQ_CODE_CHILD);
            }
        });

        deleteChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteChild(childIndex);
            }
        });
    }

    /**
     * The trailing blank row for adding a child has its delete button hidden. Both the label and
     * the add button open ChildActivity without a "child" extra.
     */
    public void newChild() {
        View view = View.inflate(getActivity(), R.layout.view_add_child, null);
        childLayout.addView(view);
        GAGothamRoundedMediumTextView childTextView = view.findViewById(R.id.child_textView);
        ImageButton addChildButton = view.findViewById(R.id.add_child_button);
        ImageButton deleteChildButton = view.findViewById(R.id.delete_child_button);
        deleteChildButton.setVisibility(View.GONE);

        childTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildActivity.class);
                startActivityForResult(intent, REQ_CODE_CHILD);
            }
        });

        addChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildActivity.class);
                startActivityForResult(intent, REQ_CODE_CHILD);
            }
        });
    }


    /**
     * Asks for confirmation before deleting. Yes shows progressDialog and sends a
     * GAChildDeleteRequest with the child's user id once a location exists; otherwise it polls
     * like the profile edit. No does nothing.
     */
    private void onDeleteChild(final int childIndex) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        progressDialog.setMessage(getString(R.string.loading_goo));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        MainActivity activity = (MainActivity) getActivity();
                        Location lastBestLoc = activity.getLastBestLocation();
                        if (lastBestLoc != null) {
                            try {
                                GAChildDeleteRequest req = new GAChildDeleteRequest(getContext(),
                                        storage.user.getChild().get(childIndex).getUserId(),
                                        lastBestLoc);
                                // The child's user id is read here, at the moment the request is
                                // built.
                                spcMgr.execute(req, onDeleteChildRequest());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.setCancelable(true);
                            waitForLocationDeleteChild(childIndex);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure want to remove your child's data?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();

    }

    /**
     * On failure, only the dialog is closed and an error is shown; the rows are left as they were.
     * On success, the returned user is saved and every child row is rebuilt, followed by the add
     * row.
     */
    private RequestListener<User> onDeleteChildRequest() {
        return new RequestListener<User>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                progressDialog.cancel();

                if (spiceException != null) {
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(User user) {
                progressDialog.cancel();


                // The server's user, with the child removed, replaces the stored one. The rebuild
                // below therefore uses its list and fresh indexes.
                storage.user = user;
                storage.save();

                childLayout.removeAllViews();
                if (storage.user.getChild() != null && !storage.user.getChild().isEmpty()) {
                    for (int i = 0; i < storage.user.getChild().size(); i++) {
                        addChild(i);
                    }
                }
                newChild();
                Toast.makeText(getContext(), "Delete Child Success", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Same polling rule as waitForLocation: every 1000 ms, with no limit, until the user cancels
     * the progress dialog. The child index is
     * resolved against storage.user when the request is built, not when the dialog was answered.
     */
    private void waitForLocationDeleteChild(final int childIndex) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!progressDialog.isShowing()) return;
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    if (lastBestLoc != null) {
                        try {
                            GAChildDeleteRequest req = new GAChildDeleteRequest(getContext(),
                                    storage.user.getChild().get(childIndex).getUserId(),
                                    lastBestLoc);
                            spcMgr.execute(req, onDeleteChildRequest());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitForLocationDeleteChild(childIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only if the manager was started.
        if (spcMgr.isStarted())
            spcMgr.shouldStop();
    }

    @Override
    public void onProcessing() {

    }

    @Override
    public void onBitmapResult(File result) {
        // The file is kept for the next save. Clearing invoker stops onActivityResult from
        // forwarding further results.
        changedPhotoFile = result;
        isPickingPhoto = false;
        invoker = null;
        // A returned file that exists is decoded at full size and shown circle-cropped. A null or
        // missing file shows a circle built from the fallback resource instead.
        if (changedPhotoFile != null && changedPhotoFile.exists()) {
            profileImage.setImageBitmap(ImageHelper.cropBitmapToCircle(getActivity(),
                    BitmapFactory.decodeFile(changedPhotoFile.getAbsolutePath())));
        } else {
            profileImage.setImageBitmap(ImageHelper.cropBitmapToCircle(getActivity(),
                    BitmapFactory.decodeResource(getActivity().getResources(), R.color.ga_green)));
        }
    }

    @Override
    public void onCancelGalleryCameraInvoker() {
        isPickingPhoto = false;
    }

    @Override
    public void onLoadFailed(Exception e) {
        e.printStackTrace();
        // Each failure retries with loadCountries through the same listener, so failures repeat
        // the load with no limit.
        dataStorage.loadCountries(AccountFragment.this, true);
    }

    @Override
    public void onDataLoaded(List<CountryCode> items) {
        // Replaces the adapter's whole list rather than appending, so repeated loads do not
        // duplicate entries.
        adapter.clear();
        adapter.addCountryCodes(items);
        adapter.notifyDataSetChanged();
        // Countries load asynchronously from onCreate and can arrive before storage is created in
        // onViewCreated. In that case, selection waits for initMisc, which makes it on every load
        // of the signed-in form.
        if ((storage != null) && storage.isUserLogin()) {
            setCountryCodeIntoAdapter();
        }
    }

    /**
     * Scans the adapter for the first country whose id equals the stored user's country id, and
     * selects it. With no match, or no stored country, the spinner selection is left unchanged. It
     * requires storage to be non-null.
     */
    public void setCountryCodeIntoAdapter() {
        if (storage.user != null && storage.user.getCountryCode() != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCountryCodes()
                        .get(i).getId()
                        .equals(storage.user.getCountryCode().getId())) {
                    countryCodeSpinner.setSelection(i);
                    break;
                }
            }
        }
    }


}
