/*
 * Drives the app's booking flow end to end under Robolectric at a fixed 360×640 dp screen: opening
 * an event, signing in, picking schedule and tickets, filling participants, choosing a payment
 * method, applying vouchers, and handling cart expiry and the reminder service. Each test reaches
 * its start state through the helpers at the bottom: signIn stores a session straight from the
 * login request, openEvent feeds a fetched event into EventActivity, and pickTickets, summaryOf
 * and freeOrderSummary walk the screens in the order the app requires. The Device helper does the
 * taps, result handoffs and waiting for the main looper. Started activities, services, toasts,
 * dialogs, alarms and notifications are read back from Robolectric's shadows on the shared
 * application.
 */
package id.co.bralerio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.request.SpiceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.co.bralerio.android.Device;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.activity.PendingOrderFragment;
import id.co.bralerio.android.activity.UpcomingFragment;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.event.EventActivity;
import id.co.bralerio.android.helper.HelperActivity;
import id.co.bralerio.android.http.GAEventDetailRequest;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.location.LocationActivity;
import id.co.bralerio.android.order.OrderActivity;
import id.co.bralerio.android.service.GAOrderNotificationService;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAViewParticipantEditText;

/**
 * Book tickets, fill in participants and pay (or confirm a free order), use a
 * voucher, and the reminder before the cart expires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingJobsTest {

    /**
     * Shared by every test and helper: requests are built with it, system services come from it,
     * and its shadow holds the queues of started activities and services that the assertions
     * drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the same Device state before it signs
        // in or launches a screen.
        Device.start();
    }

    // Signed out, "book now" signs in first; then schedule, tickets, and the order screen.
    @Test
    public void bookNowPicksScheduleAndTicketsThenOpensTheOrderWithItsCountdown() throws Exception {
        EventActivity event = openEventFromHome("Junior Football Clinic");
        // The first tap comes while signed out, so the event screen opens the sign-in screen for a
        // result instead of the booking steps.
        Device.tap(event.findViewById(R.id.book_now_button));
        AuthActivity auth = Device.followForResult(event, AuthActivity.class);
        ((EditText) auth.findViewById(R.id.email_editText)).setText("ana@example.com");
        ((EditText) auth.findViewById(R.id.password_editText)).setText("secret123");
        Device.tap(auth.findViewById(R.id.login_btn));
        // A successful login finishes the auth screen; returnResult then hands its result back to
        // the event screen so the second book-now tap proceeds signed in.
        assertTrue(auth.isFinishing());
        Device.returnResult(auth);

        Device.tap(event.findViewById(R.id.book_now_button));
        ListView schedules = (ListView) decor(event).findViewById(R.id.schedule_listView);
        // More than one schedule is needed, otherwise the picker would choose the only schedule by
        // itself, as the single-schedule event in the paying test does.
        assertTrue(schedules.getAdapter().getCount() > 1);
        Device.tapRow(schedules, Device.rowTexts(schedules).get(2)); // the second date
        Device.tap(decor(event).findViewById(R.id.next_btn));
        OrderActivity order = pickTickets(event, 2);

        // The message is passed as the assertion text so a failure shows the countdown wording
        // actually rendered.
        assertTrue(order.getExpiredDateTextView().getText().toString(),
                order.getExpiredDateTextView().getText().toString().startsWith("You have 15 minutes to fill in this form until"));
        // Two tickets were added with the up arrow, so the form holds one participant block per
        // ticket.
        assertEquals(2, participantFields(order).size());
        assertTrue(Device.texts(decor(order)).contains("Fill in for Player Tickets"));
    }

    // Refusals: sold out, no schedule picked, no ticket picked.
    @Test
    public void bookingNeedsStockAScheduleAndATicket() throws Exception {
        signIn("ana@example.com");
        EventActivity soldOut = openEvent("112");
        Device.tap(soldOut.findViewById(R.id.book_now_button));
        // Event 112 is sold out: the toast appears and no schedule list is attached to the window.
        assertEquals("Tiket sudah habis", ShadowToast.getTextOfLatestToast());
        assertTrue(decor(soldOut).findViewById(R.id.schedule_listView) == null);

        EventActivity event = openEvent("111");
        Device.tap(event.findViewById(R.id.book_now_button));
        Device.tap(decor(event).findViewById(R.id.next_btn));
        // Next with no schedule row selected is refused before the ticket step.
        assertEquals("Please select schedule first", ShadowToast.getTextOfLatestToast());
        ListView schedules = (ListView) decor(event).findViewById(R.id.schedule_listView);
        Device.tapRow(schedules, Device.rowTexts(schedules).get(0));
        Device.tap(decor(event).findViewById(R.id.next_btn));
        // Done is tapped without raising any ticket count above zero.
        Device.tap(decor(event).findViewById(R.id.done_btn));
        assertEquals("You must at least order 1 ticket", ShadowToast.getTextOfLatestToast());
        // peek leaves the queue untouched; a null here means no order screen was started by any
        // refused step.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    // Participants with suggestions, prefilled contact, bank transfer, summary, pay.
    @Test
    public void payingHandsTheOrderToThePaymentStandInAndItStaysPending() throws Exception {
        signIn("ana@example.com");
        EventActivity event = openEvent("107");
        Device.tap(event.findViewById(R.id.book_now_button)); // one schedule: picked by itself
        OrderActivity order = pickTickets(event, 1);

        List<GAViewParticipantEditText> fields = participantFields(order);
        ListAdapter names = ((AutoCompleteTextView) fields.get(0).findViewById(R.id.participant_name_editText)).getAdapter();
        // The name field's suggestions come from the signed-in account, and their order is checked
        // as well as their contents.
        assertEquals(Arrays.asList("Ana Putri", "Budi Putri"), Arrays.asList(names.getItem(0), names.getItem(1)));
        // The contact block is prefilled from the signed-in profile with name, phone and email.
        assertTrue(Device.texts(decor(order)).containsAll(Arrays.asList("Ana Putri", "+6281234567890", "ana@example.com")));
        fields.get(0).setText("Budi Putri");
        Device.tap(order.getConfirmButton());
        // Worked fee: 3.2 % of 150 000 is 4 800, plus 2 750 gives 7 550, so the total is 150 000 +
        // 7 550 = 157 550.
        Device.tap(order.findViewById(R.id.button_credit_card)); // fee 2 750 + 3.2 % of 150 000
        assertTrue(Device.texts(decor(order)).containsAll(Arrays.asList("IDR  7.550", "IDR 157.550")));
        // Back from the card summary returns to the method choice; settle lets that transition
        // finish before bank transfer is tapped.
        order.onBackPressed();
        Device.settle();
        Device.tap(order.findViewById(R.id.button_bank_transfer));

        List<String> summary = Device.texts(decor(order));
        // Bank transfer uses a different fee: 150 000 + 5 390 = 155 390, and with no voucher the
        // Discount row is absent.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("Kids Ballet Show", "Regular", "1 X 150.000",
                "IDR 150.000", "Admin Fee", "IDR  5.390", "IDR 155.390", "Pay Now")));
        assertFalse(summary.contains("Discount"));
        Device.tap(order.getPayButton());
        // Paying in this build only shows the toast and keeps the order screen open, so the order
        // stays unpaid.
        assertEquals("No payment was made: payment is not available in this build", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());

        // Tab 1 of the main screen and page 3 of the activities tab are reached by child index, so
        // reordering either tab bar breaks this lookup.
        MainActivity main = Device.launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_manager)).getChildAt(1).performClick();
        ((ViewGroup) main.findViewById(R.id.activity_tab_manager)).getChildAt(3).performClick();
        ListView pending = (ListView) page(main, PendingOrderFragment.class).findViewById(R.id.activity_listView);
        // The row has to show the booking made above, which waitForRow taps once it appears.
        waitForRow(pending, "Kids Ballet Show / 7 PM - 9 PM");
    }

    // A zero total goes through the free-order request and lands on Upcoming.
    @Test
    public void aFreeOrderIsConfirmedAndShowsUnderUpcoming() throws Exception {
        OrderActivity order = freeOrderSummary();
        // With a zero total the pay button reads Proceed and no admin fee row is shown.
        assertEquals("Proceed", order.getPayButton().getText().toString());
        assertFalse(Device.texts(decor(order)).contains("Admin Fee"));

        Device.tap(order.getPayButton());
        assertEquals(app.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
        MainActivity main = Device.follow(order, MainActivity.class);
        // The free-order success path restarts the main screen with this extra, which makes it
        // open on the activities title.
        assertTrue(main.getIntent().getBooleanExtra("transaction_completed", false));
        assertEquals("ACTIVITIES", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
        waitForRow((ListView) page(main, UpcomingFragment.class).findViewById(R.id.activity_listView), "Free Storytelling Hour");
    }

    // The free-order request fails (the network drops once the order is made); the screen stays
    // usable, and proceeding again once the network is back confirms the order.
    @Test
    public void aFailedFreeOrderLeavesTheScreenUsableAndProceedsAgain() throws Exception {
        OrderActivity order = freeOrderSummary();

        // performClick rather than Device.tap so the main looper is not run yet; the request goes
        // out, but its answer cannot be delivered.
        order.getPayButton().performClick();
        Thread.sleep(3000); // the order is made meanwhile; its answer waits for the main thread
        // The connected network info is kept so it can be restored before the retry.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Dropping the active network before the answer is handled makes the free-order handling
        // take its failure path.
        shadowOf(network).setActiveNetworkInfo(null);
        Device.settle();
        // getNextStartedActivity consumes the queued intent; the failure opens the helper screen
        // that shows errors.
        assertEquals(HelperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The progress dialog from the first attempt must be dismissed, otherwise the pay button
        // would be blocked for the retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(network).setActiveNetworkInfo(connected);
        Device.tap(order.getPayButton());
        assertEquals(app.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
    }

    // Leaving: back on the first step asks first; a cart past its expiry closes the screen.
    @Test
    public void theOrderScreenAsksBeforeCancellingAndClosesWhenTheCartExpires() throws Exception {
        signIn("ana@example.com");
        EventActivity event = openEvent("110");
        Device.tap(event.findViewById(R.id.book_now_button));
        OrderActivity order = pickTickets(event, 1);

        order.onBackPressed();
        // Back on the first step does not close the screen; it shows this confirmation first.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to cancel your bookings? Any changes to your bookings will be lost.",
                shadowOf(ask).getMessage().toString());
        // The negative button keeps the booking, so the screen must not be finishing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertFalse(order.isFinishing());

        Device.leaveAndReturn(order); // the countdown goes on after the app comes back
        // Sixteen minutes of main-looper time passes the fifteen-minute limit shown on the order
        // screen, so the expiry dialog fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your limited time is over. Your transaction is canceled", shadowOf(over).getMessage().toString());
        // Only the first line of the countdown text is compared, because the deadline follows
        // after a newline; at expiry the count reads 0 minutes.
        assertEquals("You have 0 minutes to fill in this form until", order.getExpiredDateTextView().getText().toString().split("\n")[0].trim());
        // The positive button on the expiry dialog is the only way shown here to close the screen,
        // and it does finish it.
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(order.isFinishing());
    }

    // A value voucher lowers the total; one that makes it free turns pay into proceed.
    @Test
    public void aVoucherUpdatesDiscountAndTotalAndAFreeTotalProceeds() throws Exception {
        signIn("ana@example.com");
        OrderActivity order = summaryOf("110");
        assertEquals("Pay Now", order.getPayButton().getText().toString());

        EditText voucher = sendVoucher(order, "HEMAT20K");
        List<String> summary = Device.texts(decor(order));
        // Worked totals for event 110: 45 390 + 20 000 = 65 390 before the discount, and the code
        // stays in the field.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("Discount", "- IDR 20.000", "IDR 45.390")));
        assertEquals("HEMAT20K", voucher.getText().toString());
        order.onBackPressed(); // the method again: the discount stays in the total
        Device.settle();
        Device.tap(order.findViewById(R.id.button_bank_transfer));
        // After switching method again the same discount and total are rendered, so the voucher
        // survives leaving and re-entering the summary.
        assertTrue(Device.texts(decor(order)).containsAll(Arrays.asList("- IDR 20.000", "IDR 45.390")));

        sendVoucher(order, "GRATIS");
        summary = Device.texts(decor(order));
        // The second voucher replaces the first; its discount of 60 000 brings the total to Free
        // and turns the button into Proceed.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("- IDR 60.000", "Free", "Proceed")));
    }

    // A percent voucher takes its share of the subtotal; an unknown code is refused.
    @Test
    public void percentVouchersTakeAShareAndUnknownCodesAreRefused() throws Exception {
        signIn("ana@example.com");
        OrderActivity order = summaryOf("110");

        sendVoucher(order, "DISKON10");
        // Worked share: the same 65 390 before discount less 6 000 gives 59 390, and 6 000 is a
        // tenth of the 60 000 left after the 5 390 fee.
        assertTrue(Device.texts(decor(order)).containsAll(Arrays.asList("- IDR 6.000", "IDR 59.390")));

        EditText voucher = sendVoucher(order, "NOSUCHCODE");
        // A refused code opens the helper screen with the server's message among its extras, and
        // the field is cleared.
        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getExtras().toString(), error.getExtras().toString().contains("Voucher not valid."));
        assertEquals("", voucher.getText().toString());
    }

    // Without a location fix (location turned off): the voucher and the payment wait for one, and
    // the user can stop waiting.
    @Test
    public void withoutALocationFixTheUserCanStopWaiting() throws Exception {
        signIn("ana@example.com");
        EventActivity event = openEvent("110");
        // Location is turned off after the event page is open, so booking itself proceeds and only
        // the later location-dependent steps have to wait.
        Device.locationOff();
        Device.tap(event.findViewById(R.id.book_now_button));
        OrderActivity order = pickTickets(event, 1);
        participantFields(order).get(0).setText("Budi Putri");
        Device.tap(order.getConfirmButton());
        Device.tap(order.findViewById(R.id.button_bank_transfer));

        // Both the voucher and the payment wait for a location fix, and each wait is cancelled
        // with back before the next step.
        sendVoucher(order, "HEMAT20K");
        stopWaiting();
        Device.tap(order.getPayButton());
        stopWaiting();

        // An event page opened without a fix: booking says why it can't go on.
        EventActivity later = openEvent("110");
        Device.tap(later.findViewById(R.id.book_now_button));
        // No progress dialog is left showing; the helper screen's first text is the location
        // message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your current location not found, please check your gps setting mode",
                Device.texts(Device.follow(later, HelperActivity.class).getWindow().getDecorView()).get(0));
    }

    // Making a cart schedules the reminder at two thirds of its life, then posts it.
    @Test
    public void aNewCartSchedulesTheExpiryReminderWhichThenShows() throws Exception {
        signIn("ana@example.com");
        EventActivity event = openEvent("101");
        Device.tap(event.findViewById(R.id.book_now_button));
        pickTickets(event, 1);

        // Other services may be started while the cart is made; the loop below discards them until
        // the reminder service is found or the queue runs dry.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !GAOrderNotificationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the reminder service was not started", started);
        // The cart's life is passed as 900 000 ms, the fifteen minutes shown on the order screen.
        assertEquals(900000L, started.getLongExtra(GAOrderNotificationService.EXPIRY_PARAMS, 0));
        // Taken before the service runs, so the alarm offset is measured from a time no later than
        // scheduling.
        long before = System.currentTimeMillis();
        runService(started);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Two thirds of 900 000 ms is 600 000 ms; the upper bound of 610 000 allows ten seconds
        // for the service to run.
        assertTrue(alarm.getTriggerAtMs() - before >= 600000 && alarm.getTriggerAtMs() - before < 610000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Scheduling alone posts nothing; the notification appears only when the alarm's intent is
        // run.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Running the intent saved in the alarm's PendingIntent simulates the alarm firing, and
        // the service then posts notification id 1.
        runService(shadowOf(alarm.operation).getSavedIntent());
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.warn_order_notification_description_wording),
                shadowOf(shown).getContentTitle().toString());
    }

    // ---- the user's steps ---------------------------------------------------------------------

    /** Home page, Jakarta as the location, then the event's row among the featured ones. */
    private static EventActivity openEventFromHome(String name) {
        // Each location level is tapped in turn, and each list may fill late from the server, so
        // each row is waited for.
        MainActivity main = Device.launch(MainActivity.class);
        Device.tap(main.findViewById(R.id.location_button));
        LocationActivity picker = Device.followForResult(main, LocationActivity.class);
        waitForRow((ListView) picker.findViewById(R.id.list_view), "Indonesia");
        waitForRow((ListView) picker.findViewById(R.id.list_view), "DKI Jakarta");
        waitForRow((ListView) picker.findViewById(R.id.list_view), "All Cities");
        Device.returnResult(picker);
        waitForRow((ListView) main.findViewById(R.id.event_listView), name);
        // The featured row was tapped by waitForRow, which starts the event screen this returns.
        return Device.followForResult(main, EventActivity.class);
    }

    /** The event screen as a list row opens it (MainActivity.onEventPicked), the event read from the server. */
    private EventActivity openEvent(String id) throws Exception {
        // The request is built with a gps location at Device's coordinates.
        Location here = new Location("gps");
        here.setLatitude(Device.LAT);
        here.setLongitude(Device.LON);
        // The request runs synchronously on the test thread and its result is passed to the screen
        // as text under the event extra.
        String event = run(new GAEventDetailRequest(app, id, here)).toString();
        return Device.launch(EventActivity.class, new Intent(app, EventActivity.class).putExtra("event", event));
    }

    /** Signed in the short way: the app's sign-in request, kept as LoginFragment keeps it. */
    private void signIn(String email) throws Exception {
        // The password is fixed, so every account used by these tests must accept it; the three
        // trailing arguments are passed as null.
        AuthReturn auth = run(new GALoginRequest(app, email, "secret123", null, null, null));
        LoginStorage storage = new LoginStorage(app);
        // User and token are saved to LoginStorage before any event is opened, so book now finds a
        // signed-in user and skips the sign-in screen.
        storage.user = auth.getUser();
        storage.gooToken = auth.getGooToken();
        storage.save();
    }

    /** In the ticket picker: "more" on the first ticket, then done; the order screen opens. */
    private static OrderActivity pickTickets(EventActivity event, int count) {
        ListView tickets = (ListView) decor(event).findViewById(R.id.ticket_listView);
        for (int i = 0; i < count; i++) {
            // Only the first ticket row is used, and it must already be laid out as child 0 of the
            // list; each tap adds one ticket.
            Device.tap(tickets.getChildAt(0).findViewById(R.id.upArrow_btn));
        }
        Device.tap(decor(event).findViewById(R.id.done_btn));
        // Done opens the order screen, which follow returns.
        return Device.follow(event, OrderActivity.class);
    }

    /** Books one ticket of the event, names the participant, confirms and picks bank transfer. */
    private OrderActivity summaryOf(String eventId) throws Exception {
        EventActivity event = openEvent(eventId);
        Device.tap(event.findViewById(R.id.book_now_button));
        OrderActivity order = pickTickets(event, 1);
        // A participant name is required before confirm leads on to the payment methods.
        participantFields(order).get(0).setText("Budi Putri");
        Device.tap(order.getConfirmButton());
        Device.tap(order.findViewById(R.id.button_bank_transfer));
        return order;
    }

    /** Rina books one ticket of the free routine event 109 for Bima and reaches its summary. */
    private OrderActivity freeOrderSummary() throws Exception {
        signIn("rina@example.com");
        EventActivity event = openEvent("109");
        // Event 109 is free, so the summary reached with bank transfer totals zero.
        Device.tap(event.findViewById(R.id.book_now_button)); // routine: no schedule step
        OrderActivity order = pickTickets(event, 1);
        participantFields(order).get(0).setText("Bima");
        ((EditText) order.findViewById(R.id.phone_number_editText)).setText("+6281111111"); // no phone in her profile
        Device.tap(order.getConfirmButton());
        Device.tap(order.findViewById(R.id.button_bank_transfer));
        return order;
    }

    private static EditText sendVoucher(OrderActivity order, String code) {
        // The voucher field is reused across calls, so a second call replaces the previous code.
        EditText voucher = (EditText) order.findViewById(R.id.voucher);
        voucher.setText(code);
        // Sending from the keyboard submits the code; settle then lets its answer redraw the
        // summary.
        voucher.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Device.settle();
        return voucher;
    }

    /** A wait for a location fix shows its progress dialog, which back cancels. */
    static void stopWaiting() {
        // Three seconds pass first so the wait's progress dialog is showing before it is checked.
        Device.passTime(3000);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waiting.onBackPressed();
        assertFalse(waiting.isShowing());
    }

    private static List<GAViewParticipantEditText> participantFields(OrderActivity order) {
        // Only direct children that are participant views are collected, in layout order; other
        // children of the form are skipped.
        ViewGroup form = (ViewGroup) order.findViewById(R.id.participants_layout);
        List<GAViewParticipantEditText> fields = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof GAViewParticipantEditText) {
                fields.add((GAViewParticipantEditText) form.getChildAt(i));
            }
        }
        return fields;
    }

    /** A page of the Activities tab. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Settling first lets the tab click attach its fragments before they are searched.
        Device.settle();
        // The pages are child fragments of each top-level tab, and the first one of the wanted
        // type is used.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return page.getView();
            }
        }
        // Thrown when no attached page has the type, so the test fails naming the missing page.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View decor(android.app.Activity activity) {
        // Views are looked up through the window's decor so that views added to the activity
        // window outside its content layout are found too.
        return activity.getWindow().getDecorView();
    }

    /** Taps a list's row once it shows the text (the server may answer slowly). */
    private static void waitForRow(ListView list, String text) {
        // At most 40 waits of 250 ms, about ten seconds; the list may still have no adapter while
        // the server answers.
        for (int i = 0; i < 40 && (list.getAdapter() == null || !Device.rowTexts(list).contains(text)); i++) {
            Device.settle(250);
        }
        // The tap happens even if the text never appeared.
        Device.tapRow(list, text);
    }

    private void runService(Intent intent) throws Exception {
        // The service is created and given the intent as start id 1, as the system would start it.
        GAOrderNotificationService service = Robolectric.buildService(GAOrderNotificationService.class, intent)
                .create().startCommand(0, 1).get();
        // Polls up to 200 times at 50 ms, about ten seconds, for the service to stop itself after
        // its background work.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50); // an IntentService works on its own thread and stops itself when done
        }
    }

    private <T> T run(SpiceRequest<T> request) throws Exception {
        // loadDataFromNetwork is called directly, so no request queue or caching is used and any
        // failure is thrown into the test.
        return request.loadDataFromNetwork();
    }
}
