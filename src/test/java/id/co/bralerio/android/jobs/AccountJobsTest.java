/*
 * Drives the account screens end to end through Device: sign up, sign in, forgotten and changed
 * passwords, sign out and an ended session. Each flow is checked on screen and, where it matters,
 * by sending the app's own requests afterwards. Shared helpers find a fragment's view and type
 * into fields. They also poll with await until a late reply lands, an activity finishes or starts,
 * or a popup appears. Error screens are read by relaunching the HelperActivity intent the app
 * started; popups are read from the latest AlertDialog. Sign-ups use a fresh e-mail built from
 * nanoTime, so each run asks for a new address.
 */
package id.co.bralerio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.lib.auth.facebook.FBAuth;
import com.aldadex.lib.auth.facebook.FBAuthResult;

import id.co.bralerio.android.Device;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.auth.ForgotActivity;
import id.co.bralerio.android.auth.LoginFragment;
import id.co.bralerio.android.auth.RegisterFragment;
import id.co.bralerio.android.auth.SignUpSuccessActivity;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.helper.HelperActivity;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GARegisterRequest;
import id.co.bralerio.android.http.GASignOutRequest;
import id.co.bralerio.android.http.GAStatusFailedException;
import id.co.bralerio.android.http.GAStatusInvalidTokenException;
import id.co.bralerio.android.location.LocationActivity;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.user.ChangePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * Sign up, sign in, forgotten password, change password, sign out, expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application context; LoginStorage built on it is how the tests read and plant the stored
     * login the screens act on.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    private static String freshEmail() {
        // nanoTime makes each address differ from earlier runs, so registration does not hit the
        // server's taken-email reply.
        return "u" + System.nanoTime() + "@example.com";
    }

    /** Short way in for tests that start signed in: a new account through the app's request. */
    private String signUpQuietly(String email, String password) throws Exception {
        // Registers by blocking on loadDataFromNetwork, then saves the returned user and token so
        // later screens open signed in. The seven nulls are the optional fields. The first name
        // Tia is what the expired-session test expects on the profile page.
        AuthReturn result = new GARegisterRequest(app, email, password, "Tia", null, null, null, null, null, null, null)
                .loadDataFromNetwork();
        LoginStorage storage = new LoginStorage(app);
        storage.user = result.getUser();
        storage.gooToken = result.getGooToken();
        storage.save();
        return email;
    }

    /** Taps a bottom tab of MainActivity (tabs answer by their checked state, not a click listener). */
    private static void tapTab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.tab_manager)).getChildAt(position).performClick();
        // Device.settle runs after the click so the pager change and any started activity are in
        // place before the test reads them.
        Device.settle();
    }

    /**
     * Returns the root view of the first attached fragment of that class. When none is attached,
     * the AssertionError names the class, so a wrong page fails clearly instead of with a null
     * view.
     */
    private static <T extends Fragment> View page(AppCompatActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Signs in on the sign-in page of the given AuthActivity. */
    static void signIn(AuthActivity auth, String email, String password) throws Exception {
        View login = page(auth, LoginFragment.class);
        type(login, R.id.email_editText, email);
        type(login, R.id.password_editText, password);
        Device.tap(login.findViewById(R.id.login_btn));
    }

    /** Lets the app work until the condition holds (background requests may answer late on a busy machine). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 40 times, settling between checks, and returns quietly when that budget
        // runs out; callers assert the condition again afterwards so a timeout fails with a clear
        // message.
        for (int i = 0; i < 40 && !condition.call(); i++) {
            Device.settle();
        }
    }

    /**
     * Completion of the auth and main screens is observed as the activity calling finish, so this
     * waits on isFinishing.
     */
    static void awaitFinishing(final Activity activity) throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the newest activity started is of the given class. */
    private static void awaitStart(final Activity from, final Class<? extends Activity> expected) throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the shadow's queue, so errorShown can still take it
                // with getNextStartedActivity afterwards.
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && expected.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    /** The app's error screen, opened over the given activity: the message it shows; OK closes it. */
    private static String errorShown(Activity from) throws Exception {
        awaitStart(from, HelperActivity.class);
        // get removes the intent from the queue. The check is repeated because await gives up
        // silently after its 40 tries.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no error screen, got " + next, next != null
                && HelperActivity.class.getName().equals(next.getComponent().getClassName()));
        // The error screen is launched from the very intent the app built, so the text it shows
        // comes from the extras the app set.
        HelperActivity error = Device.launch(HelperActivity.class, next);
        String shown = ((TextView) error.findViewById(R.id.error_textView)).getText().toString();
        Device.tap(error.findViewById(R.id.ok_button));
        return shown;
    }

    /** The message of the popup on screen (not the progress dialog). */
    private static String popupShown() throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // A ProgressDialog is an AlertDialog subclass and may be the latest dialog while a
                // request runs, so it is excluded both here and in the assertion below.
                return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no popup", dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog));
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * A GPS fix at Device.LAT/LON, passed to the sign-out requests that take a location.
     */
    private static android.location.Location here() {
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(Device.LAT);
        fix.setLongitude(Device.LON);
        return fix;
    }

    private String string(int id) {
        return app.getString(id);
    }

    /**
     * A new LoginStorage on each call reads what the app last saved, not a copy loaded earlier in
     * the test.
     */
    private boolean signedIn() {
        return new LoginStorage(app).isUserLogin();
    }

    // ---- sign up -----------------------------------------------------------------------------

    @Test
    public void signUpFromTheProfileTabEndsOnHomeForTheUsersProvinceSignedIn() throws Exception {
        // While signed out, tapping tab 2 (profile) opens AuthActivity for a result instead of the
        // profile page.
        MainActivity main = Device.launch(MainActivity.class);
        tapTab(main, 2);
        AuthActivity auth = Device.followForResult(main, AuthActivity.class);
        // The tab layout's first child holds the tab views; its child 1 is the sign-up tab, after
        // which RegisterFragment is looked up.
        Device.tap(((ViewGroup) ((ViewGroup) auth.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1));
        View form = page(auth, RegisterFragment.class);
        String email = freshEmail();
        type(form, R.id.first_name_editText, "Nadia");
        type(form, R.id.last_name_editText, "Putri");
        type(form, R.id.email_editText, email);
        type(form, R.id.phone_editText, "81234567");
        type(form, R.id.password_editText, "rahasia1");
        Device.tap(form.findViewById(R.id.register_btn));

        // Registration finishes AuthActivity and starts SignUpSuccessActivity; the stored login
        // must already hold the new e-mail by then.
        awaitFinishing(auth);
        assertTrue(auth.isFinishing());
        assertTrue(signedIn());
        assertEquals(email, new LoginStorage(app).user.getEmail());
        SignUpSuccessActivity success = Device.follow(auth, SignUpSuccessActivity.class);
        // The main looper is moved three seconds ahead so timed work posted by the success screen
        // can run before MainActivity is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitStart(success, MainActivity.class);
        MainActivity home = Device.follow(success, MainActivity.class);
        // Home must open on DKI Jakarta for the device position set up by Device.
        assertEquals("DKI Jakarta", ((TextView) home.findViewById(R.id.location_button)).getText().toString());
        // A new sign-in with the same password through the app's request proves the account exists
        // on the server, not only in local storage.
        assertTrue(new GALoginRequest(app, email, "rahasia1", null, null, null).loadDataFromNetwork().getGooToken() != null);
    }

    @Test
    public void backOnTheSuccessScreenBeforeAFixOpensHomeOnce() throws Exception {
        // With no fix, SignUpSuccessActivity has no location yet. Back is pressed twice, then a
        // fix arrives and the screen is left and resumed; together these must open home once, not
        // once per trigger.
        Device.loseFix();
        SignUpSuccessActivity success = Device.launch(SignUpSuccessActivity.class);
        assertEquals(null, success.getLastBestLocation());
        success.onBackPressed();
        success.onBackPressed();
        Device.setLocation(Device.LAT, Device.LON);
        Device.leaveAndReturn(success);
        Device.passTime(1000);
        awaitStart(success, MainActivity.class);
        Device.settle();
        int homes = 0;
        // getNextStartedActivity removes each intent it returns, so the loop counts every start
        // recorded on the success screen, and the count must be exactly 1.
        while (shadowOf(success).getNextStartedActivity() != null) {
            homes++;
        }
        assertEquals(1, homes);
    }

    @Test
    public void signUpRefusesAMissingFieldAndATakenEmail() throws Exception {
        AuthActivity auth = Device.launch(AuthActivity.class);
        View form = page(auth, RegisterFragment.class);
        type(form, R.id.email_editText, freshEmail());
        type(form, R.id.password_editText, "rahasia1");
        Device.tap(form.findViewById(R.id.register_btn));
        assertEquals(string(R.string.warn_empty_name), errorShown(auth));

        type(form, R.id.first_name_editText, "Ana");
        type(form, R.id.email_editText, "ana@example.com");
        Device.tap(form.findViewById(R.id.register_btn));
        assertEquals("This e-mail address is already registered. Please sign in.", errorShown(auth));
        assertFalse(auth.isFinishing());
        assertFalse(signedIn());
    }

    @Test
    public void facebookResultFillsTheFormAndItsAccountSignsUp() throws Exception {
        // onSignUpFacebook is handed the Facebook result directly, so no Facebook login runs; the
        // register form must come prefilled with its first name and e-mail.
        AuthActivity auth = Device.launch(AuthActivity.class);
        String email = freshEmail(), fbId = "fb-" + System.nanoTime();
        auth.onSignUpFacebook(new FBAuthResult(fbId, "fb-token", email, "Budi", "Santoso", null));
        Device.settle();
        View form = page(auth, RegisterFragment.class);
        assertEquals("Budi", ((EditText) form.findViewById(R.id.first_name_editText)).getText().toString());
        assertEquals(email, ((EditText) form.findViewById(R.id.email_editText)).getText().toString());

        // No password is typed. Signing in afterwards with provider facebook and the same id and
        // token must return the same e-mail, showing the account was created from the Facebook
        // data.
        Device.tap(form.findViewById(R.id.register_btn));
        assertTrue(signedIn());
        AuthReturn again = new GALoginRequest(app, null, null, "facebook", fbId, "fb-token").loadDataFromNetwork();
        assertEquals(email, again.getUser().getEmail());
    }

    @Test
    public void facebookResultAfterTheScreenTurnsStillFillsTheForm() throws Exception {
        // recreate rebuilds the activity as on a screen turn; the result is delivered to the new
        // instance, whose rebuilt RegisterFragment must still get filled.
        AuthActivity auth = Device.recreate(Device.launch(AuthActivity.class));
        auth.onSignUpFacebook(new FBAuthResult("fb-" + System.nanoTime(), "fb-token", freshEmail(), "Budi", "Santoso", null));
        Device.settle();
        assertEquals("Budi", ((EditText) page(auth, RegisterFragment.class).findViewById(R.id.first_name_editText)).getText().toString());
    }

    // ---- sign in -----------------------------------------------------------------------------

    @Test
    public void signInFromTheActivitiesTabReturnsThereSignedIn() throws Exception {
        // While signed out, tapping tab 1 opens AuthActivity for a result. Once the result is
        // delivered, MainActivity must stay on tab 1 with its updated flag for index 1 set.
        MainActivity main = Device.launch(MainActivity.class);
        tapTab(main, 1);
        AuthActivity auth = Device.followForResult(main, AuthActivity.class);
        signIn(auth, "ana@example.com", "secret123");
        awaitFinishing(auth);
        assertTrue(auth.isFinishing());
        Device.returnResult(auth);

        assertTrue(signedIn());
        assertEquals("ana@example.com", new LoginStorage(app).user.getEmail());
        assertEquals(1, main.getViewPager().getCurrentItem());
        assertTrue(main.getUpdated()[1]);
    }

    @Test
    public void wrongPasswordAndFacebookShowWhyAndStaySignedOut() throws Exception {
        AuthActivity auth = Device.launch(AuthActivity.class);
        // A wrong password shows the server's reason. The Facebook button then shows
        // FBAuth.NOT_SIGNED_IN as its error text, and neither attempt finishes the screen or signs
        // anyone in.
        signIn(auth, "ana@example.com", "wrong-one");
        assertEquals("The e-mail address or password is incorrect.", errorShown(auth));

        Device.tap(page(auth, LoginFragment.class).findViewById(R.id.facebook_btn));
        assertEquals(FBAuth.NOT_SIGNED_IN, errorShown(auth));
        assertFalse(auth.isFinishing());
        assertFalse(signedIn());
    }

    // ---- forgotten password ------------------------------------------------------------------

    @Test
    public void forgotPasswordConfirmsAKnownEmail() throws Exception {
        AuthActivity auth = Device.launch(AuthActivity.class);
        Device.tap(page(auth, LoginFragment.class).findViewById(R.id.forgot_password_btn));
        ForgotActivity forgot = Device.follow(auth, ForgotActivity.class);
        type(forgot.getWindow().getDecorView(), R.id.forgot_password_editText, "rina@example.com");
        Device.tap(forgot.findViewById(R.id.submit_btn));

        assertEquals(string(R.string.forgot_password_message), popupShown());
        Device.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnUnknownOrEmptyEmail() throws Exception {
        // Empty input is refused with warn_email_empty and an unknown address with
        // email_not_exist; the screen stays open after both.
        ForgotActivity forgot = Device.launch(ForgotActivity.class);
        Device.tap(forgot.findViewById(R.id.submit_btn));
        assertEquals(string(R.string.warn_email_empty), errorShown(forgot));

        type(forgot.getWindow().getDecorView(), R.id.forgot_password_editText, "nobody@example.com");
        Device.tap(forgot.findViewById(R.id.submit_btn));
        assertEquals(string(R.string.email_not_exist), errorShown(forgot));
        assertFalse(forgot.isFinishing());
    }

    // ---- change password ---------------------------------------------------------------------

    @Test
    public void changedPasswordIsTheOneThatSignsInNextTime() throws Exception {
        // After the change, a sign-in with the new password must get a token, while one with the
        // old password must throw GAStatusFailedException.
        String email = signUpQuietly(freshEmail(), "lama123");
        MainActivity main = Device.launch(MainActivity.class);
        tapTab(main, 2);
        Device.tap(main.findViewById(R.id.change_password_btn));
        ChangePasswordActivity change = Device.follow(main, ChangePasswordActivity.class);
        type(change.getWindow().getDecorView(), R.id.current_password_editText, "lama123");
        type(change.getWindow().getDecorView(), R.id.new_password_editText, "baru456");
        type(change.getWindow().getDecorView(), R.id.retype_new_password_editText, "baru456");
        Device.tap(change.findViewById(R.id.done_btn));

        assertEquals(string(R.string.change_password_message), popupShown());
        Device.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(change.isFinishing());
        assertTrue(new GALoginRequest(app, email, "baru456", null, null, null).loadDataFromNetwork().getGooToken() != null);
        try {
            new GALoginRequest(app, email, "lama123", null, null, null).loadDataFromNetwork();
            fail("the old password still signs in");
        } catch (GAStatusFailedException expected) {
        }
    }

    @Test
    public void changePasswordShowsWhyItRefuses() throws Exception {
        // Each tap fills one more field and expects the next refusal. First the current password
        // is empty, then the retype is empty, then it does not match.
        signUpQuietly(freshEmail(), "lama123");
        ChangePasswordActivity change = Device.launch(ChangePasswordActivity.class);
        View root = change.getWindow().getDecorView();
        type(root, R.id.new_password_editText, "baru456");
        Device.tap(change.findViewById(R.id.done_btn));
        assertEquals(string(R.string.warn_password_empty), errorShown(change));

        type(root, R.id.current_password_editText, "lama123");
        Device.tap(change.findViewById(R.id.done_btn));
        assertEquals(string(R.string.warn_confirm_password_empty), errorShown(change));

        type(root, R.id.retype_new_password_editText, "baru789");
        Device.tap(change.findViewById(R.id.done_btn));
        assertEquals(string(R.string.password_not_matched), errorShown(change));

        // New password and retype now match at baru456, so only the wrong current password salah00
        // is left to be refused.
        type(root, R.id.current_password_editText, "salah00");
        type(root, R.id.retype_new_password_editText, "baru456");
        Device.tap(change.findViewById(R.id.done_btn));
        assertEquals(string(R.string.invalid_current_password), errorShown(change));
    }

    // ---- sign out ----------------------------------------------------------------------------

    @Test
    public void withoutALocationFixTheUserCanStopWaitingToSignOut() throws Exception {
        signUpQuietly(freshEmail(), "keluar2");
        // With location off, tapping sign out leaves the user waiting. BookingJobsTest.stopWaiting
        // ends the wait, and the user must still be signed in afterwards.
        Device.locationOff();
        MainActivity main = Device.launch(MainActivity.class);
        tapTab(main, 2);
        Device.tap(main.findViewById(R.id.sign_out_btn));
        BookingJobsTest.stopWaiting();
        assertTrue(signedIn());
    }

    @Test
    public void signOutComesBackSignedOutOnTheSameLocationAndEndsTheToken() throws Exception {
        signUpQuietly(freshEmail(), "keluar1");
        // before holds the user and token saved by signUpQuietly. After the sign-out they are
        // saved back, so the GASignOutRequest below sends the old token and must get
        // GAStatusInvalidTokenException.
        LoginStorage before = new LoginStorage(app);
        MainActivity main = Device.launch(MainActivity.class);
        Device.tap(main.findViewById(R.id.location_button));
        LocationActivity picker = Device.followForResult(main, LocationActivity.class);
        for (String row : new String[]{"Indonesia", "Bali", "All Cities"}) {
            final ListView list = (ListView) picker.findViewById(R.id.list_view);
            final String wanted = row;
            // Each row is tapped only once the list shows it, since the rows of each level may
            // arrive late.
            await(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Device.rowTexts(list).contains(wanted);
                }
            });
            Device.tapRow(list, row);
        }
        Device.returnResult(picker);
        tapTab(main, 2);
        Device.tap(main.findViewById(R.id.sign_out_btn));
        // Sign-out finishes MainActivity and starts a new one, which must open on page 0, signed
        // out, and still showing Bali.
        awaitFinishing(main);
        assertTrue(main.isFinishing());

        MainActivity again = Device.follow(main, MainActivity.class);
        assertFalse(signedIn());
        assertEquals(0, again.getViewPager().getCurrentItem());
        assertEquals("Bali", ((TextView) again.findViewById(R.id.location_button)).getText().toString());
        before.save();
        try {
            new GASignOutRequest(app, here()).loadDataFromNetwork();
            fail("the old token still works");
        } catch (GAStatusInvalidTokenException expected) {
        }
    }

    // ---- expired session ---------------------------------------------------------------------

    @Test
    public void expiredSessionLeadsToSignInWithTheServersMessageAndSigningInGoesOn() throws Exception {
        String email = signUpQuietly(freshEmail(), "sesi123");
        // The token is ended on the server while the local login stays saved, so the app only
        // learns of it from the profile tab's next request.
        new GASignOutRequest(app, here()).loadDataFromNetwork();
        MainActivity main = Device.launch(MainActivity.class);
        tapTab(main, 2);

        AuthActivity auth = Device.followForResult(main, AuthActivity.class);
        // The invalid-token reply opens AuthActivity with a popup carrying the server's message,
        // and the stored login is already cleared by then.
        assertEquals("Your session has ended. Please sign in again.", popupShown());
        assertFalse(signedIn());
        Device.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        signIn(auth, email, "sesi123");
        awaitFinishing(auth);
        assertTrue(auth.isFinishing());
        assertTrue(signedIn());
        // Once the result is delivered, MainActivity must still be on tab 2, and the profile shows
        // the name Tia from signUpQuietly along with the e-mail.
        Device.returnResult(auth);
        List<String> shown = Device.texts(main.getWindow().getDecorView());
        assertEquals(2, main.getViewPager().getCurrentItem());
        assertTrue(shown.toString(), shown.contains("Tia") && shown.contains(email));
    }
}
