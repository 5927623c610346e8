/*
 * Drives the Profile tab end to end under Robolectric. Each test registers a fresh account with
 * GARegisterRequest and stores it in LoginStorage as a signed-in session. It then opens
 * MainActivity on its third tab and taps, types and answers dialogs through the Device helpers.
 * Outcomes are checked on screen, through toasts, rows and started intents, and again by signing
 * in with GALoginRequest and reading the account the server returns. Set-up data is made with
 * loadDataFromNetwork on the test thread, so it exists before any screen is launched.
 */
package id.co.bralerio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.request.SpiceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import id.co.bralerio.android.Device;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.data.Gender;
import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.general.HelpActivity;
import id.co.bralerio.android.general.PromotionActivity;
import id.co.bralerio.android.general.ReferralCodeActivity;
import id.co.bralerio.android.helper.HelperActivity;
import id.co.bralerio.android.http.GAChildAddRequest;
import id.co.bralerio.android.http.GAInterestSaveRequest;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GARegisterRequest;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.user.ChildActivity;
import id.co.bralerio.android.user.InterestActivity;
import id.co.bralerio.android.view.GAInterestButton;
import id.co.bralerio.android.view.GAViewParticipantEditText;

/**
 * Profile and family, promotions and support, each from the Profile tab as a user
 * runs it, with fresh accounts registered at the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /** A new account registered at the server, signed in the way LoginFragment leaves it. */
    private static String signInFreshUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the address differ on each call, so this registration cannot clash
        // with an account made by an earlier test.
        String email = "u" + System.nanoTime() + "@example.com";
        // Other tests rely on these names: addChild gives children the last name Santoso, rows are
        // looked up as "<first> Santoso", and the referral share text is expected to start with
        // Budi.
        AuthReturn auth = run(new GARegisterRequest(app, email, "secret123",
                "Budi", "Santoso", "1", "81234567", null, null, null, null));
        // User, token and interests are saved before any activity is launched, so screens opened
        // afterwards read a signed-in session; LoginStorageTest shows that a new LoginStorage
        // loads what save wrote.
        LoginStorage storage = new LoginStorage(app);
        storage.user = auth.getUser();
        storage.gooToken = auth.getGooToken();
        storage.interests = auth.getInterests();
        storage.save();
        return email;
    }

    /** What the server answers a new sign-in with: the account as it keeps it. */
    private static AuthReturn signIn(String email) throws Exception {
        // The password must be the one signInFreshUser registered with. The returned user is the
        // server's copy, so assertions on it show that a save reached the server and not only
        // local storage.
        return run(new GALoginRequest(RuntimeEnvironment.getApplication(), email, "secret123", null, null, null));
    }

    /**
     * Calling loadDataFromNetwork directly runs the request synchronously on the test thread, and
     * any failure reaches the test as the thrown exception.
     */
    private static <T> T run(SpiceRequest<T> request) throws Exception {
        return request.loadDataFromNetwork();
    }

    /**
     * Child 2 of tab_manager is the third tab, the one these tests treat as Profile; the session
     * must already be saved when MainActivity launches.
     */
    private static MainActivity openProfile() {
        MainActivity main = Device.launch(MainActivity.class);
        // The tab checks itself on a click and has no click listener, so the click reports false.
        ((ViewGroup) main.findViewById(R.id.tab_manager)).getChildAt(2).performClick();
        Device.settle();
        return main;
    }

    @Test
    public void editsTheProfileWithAPhotoAndTheServerKeepsIt() throws Exception {
        signInFreshUser();
        MainActivity main = openProfile();
        // The visible save button shows the tab opened for a signed-in user; this is checked
        // before any field is edited.
        assertEquals(View.VISIBLE, main.findViewById(R.id.save_profile_button).getVisibility());
        // A new address, so the later signIn succeeds only if the e-mail change was stored at the
        // server.
        String email = "sari" + System.nanoTime() + "@example.com";
        ((EditText) main.findViewById(R.id.first_name_editText)).setText("Sari");
        ((EditText) main.findViewById(R.id.last_name_editText)).setText("Wijaya");
        ((EditText) main.findViewById(R.id.email_address_editText)).setText(email);
        ((EditText) main.findViewById(R.id.phone_number_editText)).setText("87654321");
        // select matches the text each spinner row shows, not a position, so this keeps working if
        // the list order changes.
        select((Spinner) main.findViewById(R.id.country_code), "Malaysia");
        select((Spinner) main.findViewById(R.id.gender_spinner), "Female");
        Device.tap(main.findViewById(R.id.dob_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2001, 4, 17);
        Device.tap(picker.findViewById(R.id.set_button));
        // DatePicker months are zero-based, so updateDate(2001, 4, 17) picks 17 May 2001, shown
        // here as dd MMM yyyy.
        assertEquals("17 May 2001", ((TextView) main.findViewById(R.id.dob_textView)).getText().toString());

        Device.tap(main.findViewById(R.id.profile_image));
        // Picks the second entry of the dialog the photo tap opens; the addChild test picks the
        // first, so the two tests cover both entries.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.answerPicture(main, Color.RED);
        Device.tap(main.findViewById(R.id.save_profile_button));
        // A successful save is reported by a toast, not by starting another screen.
        assertEquals("Your Profile has been updated", ShadowToast.getTextOfLatestToast());

        // Signing in with the changed address fails outright if the new e-mail was not kept.
        User kept = signIn(email).getUser();
        assertTrue(kept.getPicture().contains("/upload/"));
        assertEquals("Sari Wijaya", kept.getFirstName() + " " + kept.getLastName());
        assertEquals("87654321", kept.getPhoneNumber());
        // Malaysia was chosen in the country spinner; the server reports its dialling code as +60.
        assertEquals("+60", kept.getCountryCode().getCountryNumber());
        assertEquals(Gender.FEMALE, kept.getGender());
        assertEquals("17 May 2001", new SimpleDateFormat("dd MMM yyyy").format(kept.getBirthDate()));
        // Downloads the uploaded picture and samples its centre pixel: red above 200 and green
        // below 50 shows the red image from answerPicture is the one kept.
        Bitmap photo = BitmapFactory.decodeStream(new URL(kept.getPicture()).openStream());
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    @Test
    public void anEmptyNameOrEMailOrAMalformedEMailShowsItsMessage() throws Exception {
        signInFreshUser();
        MainActivity main = openProfile();
        // Each row holds a first name, an e-mail and the expected message. The cases run in order,
        // each starting from the fields the previous one left.
        String[][] cases = {{"", "a@example.com", "Please enter a first name."},
                {"Budi", "", "Please enter your e-mail address."},
                {"Budi", "budi@example", "Please enter a valid e-mail address."}};
        for (String[] c : cases) {
            ((EditText) main.findViewById(R.id.first_name_editText)).setText(c[0]);
            ((EditText) main.findViewById(R.id.email_address_editText)).setText(c[1]);
            Device.tap(main.findViewById(R.id.save_profile_button));
            // Validation errors start HelperActivity with the message in the ERROR_MESSAGE extra,
            // so the test reads the next started intent rather than a toast.
            Intent shown = shadowOf(main).getNextStartedActivity();
            assertEquals(HelperActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(c[2], shown.getStringExtra(HelperActivity.ERROR_MESSAGE));
        }
        // LoginStorage still holds the registered first name Budi, so none of the rejected saves
        // was written locally.
        assertEquals("Budi", new LoginStorage(main).user.getFirstName());
    }

    @Test
    public void anEMailOfAnotherAccountShowsTheServersMessageAndTheStoredProfileAgain() throws Exception {
        String email = signInFreshUser();
        MainActivity main = openProfile();
        ((EditText) main.findViewById(R.id.email_address_editText)).setText("ana@example.com");
        Device.tap(main.findViewById(R.id.save_profile_button));
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("This e-mail address is used by another account.", shown.getStringExtra(HelperActivity.ERROR_MESSAGE));
        // After the rejection the field shows the stored address again, not the one typed.
        assertEquals(email, ((EditText) main.findViewById(R.id.email_address_editText)).getText().toString());
    }

    @Test
    public void signingInFromTheProfileTabShowsTheAccountsCountryAndSavingKeepsIt() throws Exception {
        // Unlike signInFreshUser, nothing is saved to LoginStorage here, so the sign-in is done
        // through the AuthActivity the tab starts.
        String email = "u" + System.nanoTime() + "@example.com";
        // Country argument "2", which this test expects to come back selected as Malaysia.
        run(new GARegisterRequest(RuntimeEnvironment.getApplication(), email, "secret123",
                "Budi", "Santoso", "2", "81234567", null, null, null, null));
        MainActivity main = openProfile();
        // AuthActivity is driven with AccountJobsTest's helpers, and once it is finishing its
        // result is handed back to main.
        AuthActivity auth = Device.followForResult(main, AuthActivity.class);
        AccountJobsTest.signIn(auth, email, "secret123");
        AccountJobsTest.awaitFinishing(auth);
        assertTrue(auth.isFinishing());
        Device.returnResult(auth);

        Spinner country = (Spinner) main.findViewById(R.id.country_code);
        // Renders the selected row through the spinner's adapter and looks for Malaysia among that
        // row's texts.
        assertTrue(Device.texts(country.getAdapter().getView(country.getSelectedItemPosition(), null, country)).contains("Malaysia"));
        Device.tap(main.findViewById(R.id.save_profile_button));
        // The spinner is not touched before saving, so +60 at the server shows that the country
        // set by the sign-in is what the save sends.
        assertEquals("+60", signIn(email).getUser().getCountryCode().getCountryNumber());
    }

    /** The rows of the children list, as they read. */
    private static List<String> children(MainActivity main) {
        return Device.texts(main.findViewById(R.id.child_layout));
    }

    /**
     * Finds a row by a text it contains, since no row order is assumed; on failure the message
     * lists every row that was there.
     */
    private static View childRow(MainActivity main, String name) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.child_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Device.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no child row " + name + " in " + children(main));
    }

    /** Taps ChildActivity's save button and answers its question with yes. */
    private static void saveChild(ChildActivity screen) {
        Device.tap(screen.findViewById(R.id.save_btn));
        // The save button asks for confirmation first; only the positive button sends the child.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // The screen finishes only after a successful save, so a failed request stops the test
        // here.
        assertTrue(screen.isFinishing());
        Device.returnResult(screen);
    }

    @Test
    public void addsAChildWhoIsListedAndSuggestedAsAParticipant() throws Exception {
        String email = signInFreshUser();
        MainActivity main = openProfile();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.child_layout);
        // The add button is reached through the last row of child_layout, so this works whatever
        // number of child rows come before it.
        Device.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.add_child_button));
        ChildActivity screen = Device.followForResult(main, ChildActivity.class);
        ((EditText) screen.findViewById(R.id.first_name_editText)).setText("Rudi");
        ((EditText) screen.findViewById(R.id.last_name_editText)).setText("Santoso");
        select((Spinner) screen.findViewById(R.id.gender_spinner), "Male");
        Device.tap(screen.findViewById(R.id.dob_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2016, 2, 3);
        // Month 2 is March because months are zero-based; the server is later expected to return
        // 03 Mar 2016.
        Device.tap(picker.findViewById(R.id.set_button));
        Device.tap(screen.findViewById(R.id.profile_image));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Device.answerPicture(screen, Color.BLUE);
        saveChild(screen);

        assertEquals(Arrays.asList("Rudi Santoso"), children(main));
        // A new GAViewParticipantEditText built on main supplies the suggestion adapter. The test
        // expects the child at position 1; position 0 is not checked.
        ListAdapter suggested = ((AutoCompleteTextView) new GAViewParticipantEditText(main)
                .findViewById(R.id.participant_name_editText)).getAdapter();
        assertEquals("Rudi Santoso", suggested.getItem(1));
        // get(0) works because this account has only the one child just added.
        User child = signIn(email).getUser().getChild().get(0);
        assertEquals("03 Mar 2016", new SimpleDateFormat("dd MMM yyyy").format(child.getBirthDate()));
        assertEquals(Gender.MALE, child.getGender());
        assertTrue(child.getPicture().contains("/upload/"));
    }

    @Test
    public void aChildNeedsAFirstNameAndABirthDate() throws Exception {
        signInFreshUser();
        ChildActivity screen = Device.launch(ChildActivity.class);
        Device.tap(screen.findViewById(R.id.save_btn));
        // With every field empty the first-name message comes first; the birth-date message
        // appears only once a name is filled in.
        assertEquals("Please enter a first name.", shadowOf(screen).getNextStartedActivity().getStringExtra(HelperActivity.ERROR_MESSAGE));
        ((EditText) screen.findViewById(R.id.first_name_editText)).setText("Rudi");
        Device.tap(screen.findViewById(R.id.save_btn));
        assertEquals("Please choose a date of birth.", shadowOf(screen).getNextStartedActivity().getStringExtra(HelperActivity.ERROR_MESSAGE));
        // Neither rejected save finishes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutALocationFixTheUserCanStopWaiting() throws Exception {
        signInFreshUser();
        // Dewi gives the profile tab a child row to delete later; she is added while location is
        // still on.
        addChild("Dewi");
        Device.locationOff();
        // A child's save.
        ChildActivity screen = Device.launch(ChildActivity.class);
        ((EditText) screen.findViewById(R.id.first_name_editText)).setText("Rudi");
        Device.tap(screen.findViewById(R.id.dob_layout));
        // The date dialog is confirmed without changing its date, which is enough to pass the
        // birth-date check.
        Device.tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_button));
        Device.tap(screen.findViewById(R.id.save_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingJobsTest.stopWaiting();
        // The interests' save.
        Device.tap(Device.launch(InterestActivity.class).findViewById(R.id.save_btn));
        BookingJobsTest.stopWaiting();
        // The profile's save and a child's removal.
        MainActivity main = openProfile();
        Device.tap(main.findViewById(R.id.save_profile_button));
        BookingJobsTest.stopWaiting();
        Device.tap(childRow(main, "Dewi Santoso").findViewById(R.id.delete_child_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingJobsTest.stopWaiting();
        // The promotion codes' loading.
        Device.launch(PromotionActivity.class);
        BookingJobsTest.stopWaiting();
    }

    /** A child added the short way, as ChildActivity leaves it. */
    private static void addChild(String firstName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginStorage storage = new LoginStorage(app);
        // The birth date is sent in seconds; editsAChildOpenedFromTheList expects the same
        // instant, 1457000000000 ms, in the dob field. Gender "2" comes back there as Female.
        storage.user = run(new GAChildAddRequest(app, firstName, "Santoso", "1457000000", "2", null,
                app.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER)));
        // The returned user replaces the stored one, so screens launched afterwards read the
        // account as the request left it.
        storage.save();
    }

    @Test
    public void editsAChildOpenedFromTheList() throws Exception {
        String email = signInFreshUser();
        addChild("Dewi");
        MainActivity main = openProfile();
        // Tapping the name text, not the delete button, opens the child for editing.
        Device.tap(childRow(main, "Dewi Santoso").findViewById(R.id.child_textView));
        ChildActivity screen = Device.followForResult(main, ChildActivity.class);
        assertEquals("Dewi", ((EditText) screen.findViewById(R.id.first_name_editText)).getText().toString());
        assertEquals("Female", ((Spinner) screen.findViewById(R.id.gender_spinner)).getSelectedItem());
        // The expected text is formatted from the same instant addChild sent, its seconds times
        // 1000.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(1457000000000L)),
                ((TextView) screen.findViewById(R.id.dob_textView)).getText().toString());
        ((EditText) screen.findViewById(R.id.first_name_editText)).setText("Dewinta");
        saveChild(screen);

        assertEquals(Arrays.asList("Dewinta Santoso"), children(main));
        // Read back from the server, so a change kept only on screen fails here.
        assertEquals("Dewinta", signIn(email).getUser().getChild().get(0).getFirstName());
    }

    @Test
    public void removesAChild() throws Exception {
        String email = signInFreshUser();
        addChild("Dewi");
        addChild("Rudi");
        MainActivity main = openProfile();
        // Dewi was added first; deleting her rather than the last child checks that the tapped
        // row, not simply the newest, is removed.
        Device.tap(childRow(main, "Dewi Santoso").findViewById(R.id.delete_child_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();

        assertEquals("Delete Child Success", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Rudi Santoso"), children(main));
        List<User> kept = signIn(email).getUser().getChild();
        // Exactly one child is left at the server, and it is Rudi.
        assertEquals(1, kept.size());
        assertEquals("Rudi", kept.get(0).getFirstName());
    }

    private static InterestActivity openInterests(MainActivity main) {
        Device.tap(main.findViewById(R.id.interest_btn));
        return Device.follow(main, InterestActivity.class);
    }

    /** The interest buttons of the grid by name. */
    private static Map<String, GAInterestButton> interestButtons(Activity screen) {
        // A RecyclerView's children are only the rows currently laid out, so the map holds just
        // the buttons on screen; on a short screen that is one row.
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.interest_recyclerView);
        Map<String, GAInterestButton> out = new LinkedHashMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            GAInterestButton b = (GAInterestButton) grid.getChildAt(i).findViewById(R.id.interest_btn);
            // Keyed by label; LinkedHashMap keeps grid order, which the key list in failure
            // messages shows.
            out.put(b.getText().toString(), b);
        }
        return out;
    }

    @Test
    public void choosesInterestsThatTheServerAndTheAppKeep() throws Exception {
        String email = signInFreshUser();
        MainActivity main = openProfile();
        InterestActivity screen = openInterests(main);
        Map<String, GAInterestButton> buttons = interestButtons(screen);
        // The key list is the failure message, so a missing label shows what the grid did offer.
        assertTrue(buttons.keySet().toString(), buttons.keySet().containsAll(Arrays.asList("Painting", "Swimming", "Cooking")));
        Device.tap(buttons.get("Painting"));
        Device.tap(buttons.get("Swimming"));
        Device.tap(screen.findViewById(R.id.save_btn));
        assertTrue(screen.isFinishing());

        List<String> kept = new ArrayList<>();
        for (Interest i : signIn(email).getInterests()) {
            kept.add(i.getName());
        }
        // Compared in order, Painting then Swimming; the scroll test sorts instead.
        assertEquals(Arrays.asList("Painting", "Swimming"), kept);
        // The same two interests are stored locally after the save.
        assertEquals(2, new LoginStorage(main).interests.size());
        // A freshly launched InterestActivity must show the saved choices checked and the others
        // unchecked.
        buttons = interestButtons(Device.launch(InterestActivity.class));
        assertTrue(buttons.get("Painting").isChecked() && buttons.get("Swimming").isChecked());
        assertFalse(buttons.get("Cooking").isChecked());
    }

    @Test
    public void choicesScrolledOutOfSightAndBackStayAsTappedAndAreSaved() throws Exception {
        String email = signInFreshUser();
        Application app = RuntimeEnvironment.getApplication();
        LoginStorage storage = new LoginStorage(app);
        // Ids "1" and "3" are saved before the screen opens. The test expects them to show as
        // Painting and Swimming checked: tapping Painting unchecks it, and Swimming stays checked
        // untouched.
        storage.interests = run(new GAInterestSaveRequest(app, Arrays.asList("1", "3"),
                app.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER))).getList();
        storage.save();
        // A short screen shows one row of the grid, so scrolling to the end and back binds the cells anew.
        RuntimeEnvironment.setQualifiers("w360dp-h100dp-xhdpi");
        InterestActivity screen = Device.launch(InterestActivity.class);
        Map<String, GAInterestButton> buttons = interestButtons(screen);
        Device.tap(buttons.get("Painting"));
        Device.tap(buttons.get("Football"));
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.interest_recyclerView);
        grid.scrollBy(0, 2000);
        Device.settle();
        grid.scrollBy(0, -2000);
        Device.settle();
        // The map is rebuilt because RecyclerView reuses row views, so the earlier button objects
        // may now be bound to other positions.
        buttons = interestButtons(screen);
        assertFalse(buttons.get("Painting").isChecked());
        // Both the tapped Football and the never-tapped Swimming must come back checked after
        // rebinding.
        assertTrue(buttons.get("Football").isChecked() && buttons.get("Swimming").isChecked());
        Device.tap(screen.findViewById(R.id.save_btn));

        List<String> kept = new ArrayList<>();
        for (Interest i : signIn(email).getInterests()) {
            kept.add(i.getName());
        }
        // Sorted, because this test checks which interests were saved, not the order the server
        // lists them in.
        kept.sort(null);
        assertEquals(Arrays.asList("Football", "Swimming"), kept);
    }

    @Test
    public void listsPromotionCodesAndCopiesOne() throws Exception {
        signInFreshUser();
        MainActivity main = openProfile();
        Device.tap(main.findViewById(R.id.promotion_btn));
        PromotionActivity screen = Device.follow(main, PromotionActivity.class);
        Device.passTime(1000);
        ListView list = (ListView) screen.findViewById(R.id.promotion_listView);
        List<String> rows = Device.rowTexts(list);
        // Each code's row also holds its value, a fixed IDR amount or a percentage; LIBURAN25 is
        // expected not to be listed.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("HEMAT20K", "IDR 20,000", "DISKON10", "10%")));
        assertFalse(rows.contains("LIBURAN25"));
        // The expected expiry is 60 days from now at 86400000 ms a day, written with a full
        // weekday name in the US locale.
        String valid = "Valid until " + new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis() + 60L * 86400000));
        assertTrue(rows.toString(), rows.contains(valid));
        // Tapping the row copies its code, which is checked through the system clipboard and the
        // Copied toast.
        Device.tapRow(list, "DISKON10");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DISKON10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheReferralCode() throws Exception {
        signInFreshUser();
        MainActivity main = openProfile();
        Device.tap(main.findViewById(R.id.get_free_voucher_btn));
        ReferralCodeActivity screen = Device.follow(main, ReferralCodeActivity.class);
        // The code comes from the stored user, which registration supplied.
        String code = new LoginStorage(main).user.getReferralCode();
        assertTrue(code.length() > 0);
        assertEquals(code, ((TextView) screen.findViewById(R.id.referral_code_textView)).getText().toString());
        Device.tap(screen.findViewById(R.id.share_btn));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text starts with the first name Budi and ends with the code on its own last line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Budi has invited you"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + code));
    }

    @Test
    public void showsTheFaqAndTheContactRows() throws Exception {
        signInFreshUser();
        MainActivity main = openProfile();
        Device.tap(main.findViewById(R.id.help_btn));
        HelpActivity screen = Device.follow(main, HelpActivity.class);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // The FAQ page is page 0 when the help screen opens.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Device.texts(screen.getWindow().getDecorView()).toString().contains("How do I book a ticket?"));
        // A radio button checks itself on a click and has no click listener, so the click reports false.
        screen.findViewById(R.id.contact_btn).performClick();
        Device.settle();
        // Checking the contact radio button moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The contact rows are compared in order.
        assertEquals(Arrays.asList("support@example.com", "+62 21 000 0000", "www.example.com"),
                Device.rowTexts((ListView) screen.findViewById(R.id.contact_listView)));
    }

    /**
     * Renders each adapter row with getView and checks its texts, so items are matched by what the
     * user sees; the first match is selected.
     */
    private static void select(Spinner spinner, String shown) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (Device.texts(spinner.getAdapter().getView(i, null, spinner)).contains(shown)) {
                spinner.setSelection(i);
                Device.settle();
                return;
            }
        }
        // The message names the text that was asked for, so a missing choice is easy to spot.
        throw new AssertionError("no " + shown + " in " + spinner);
    }
}
