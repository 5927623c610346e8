/*
 * Drives the Activities tab end to end under Robolectric. Each scenario first builds the user's
 * server-side state by calling the app's own request classes directly (sign in or register, order,
 * confirm, redeem, review), then opens MainActivity and reads or taps the resulting lists and
 * screens. The request helpers share the app context and the fixed location here; the screen
 * helpers find a page's ListView among ActivityFragment's child fragments, locate rows by their
 * displayed text, and poll with until while asynchronous loads arrive. Tests that open
 * MainActivity store a login through keep first, and one test feeds hand-built Summary objects
 * straight into the adapters to check ordering and grouping.
 */
package id.co.bralerio.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import id.co.bralerio.android.Device;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.activity.ActivityFragment;
import id.co.bralerio.android.activity.InvalidateActivity;
import id.co.bralerio.android.activity.PastAdapter;
import id.co.bralerio.android.activity.PastFragment;
import id.co.bralerio.android.activity.PendingOrderFragment;
import id.co.bralerio.android.activity.ReviewActivity;
import id.co.bralerio.android.activity.TicketValidationActivity;
import id.co.bralerio.android.activity.TiketPendingOrderActivity;
import id.co.bralerio.android.activity.UpcomingAdapter;
import id.co.bralerio.android.activity.UpcomingFragment;
import id.co.bralerio.android.data.AuthReturn;
import id.co.bralerio.android.data.CartReturn;
import id.co.bralerio.android.data.Participant;
import id.co.bralerio.android.data.Rating;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.data.TicketListDraft;
import id.co.bralerio.android.data.TicketSummary;
import id.co.bralerio.android.helper.HelperActivity;
import id.co.bralerio.android.http.GACreateOrder;
import id.co.bralerio.android.http.GADetailActivityRequest;
import id.co.bralerio.android.http.GAGetVeritransToken;
import id.co.bralerio.android.http.GALoginRequest;
import id.co.bralerio.android.http.GAOrderFreeRequest;
import id.co.bralerio.android.http.GARegisterRequest;
import id.co.bralerio.android.http.GAReviewGetRequest;
import id.co.bralerio.android.http.GAReviewSubmitRequest;
import id.co.bralerio.android.http.GAValidateTicketRequest;
import id.co.bralerio.android.storage.LoginStorage;

/**
 * The Activities tab's upcoming, pending and past pages, the e-ticket and its
 * redeeming, and the user's reviews of past activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivitiesJobsTest {
    /**
     * Ticket-type ids passed to order; the tests find FREE_ROUTINE's activity as the "Free
     * Storytelling Hour" rows and FREE_SEASONAL's as the "Denpasar Kite Festival" rows.
     */
    private static final String FREE_ROUTINE = "109-t1", FREE_SEASONAL = "303-t1@303-s1";

    /**
     * One Robolectric application context, shared by every request and by LoginStorage.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Passed to every request; setUp rebuilds it before each test, so no test sees another's
     * changes to it.
     */
    private Location here;

    @Before
    public void setUp() throws Exception {
        Device.start();
        // Built after Device.start() from Device's LAT and LON constants, under the provider name
        // "gps".
        here = new Location("gps");
        here.setLatitude(Device.LAT);
        here.setLongitude(Device.LON);
    }

    // ---- the user's state, made through the app's own requests -----------------------------

    private void keep(AuthReturn auth) {
        // Only user, gooToken and interests are copied from the auth result, and save() writes
        // them, so the stored login is whichever request ran last.
        LoginStorage storage = new LoginStorage(app);
        storage.user = auth.getUser();
        storage.gooToken = auth.getGooToken();
        storage.interests = auth.getInterests();
        storage.save();
    }

    private void signInAna() throws Exception {
        // Signs in a fixed existing account whose upcoming bookings the first test reads;
        // loadDataFromNetwork runs synchronously on the test thread.
        keep(new GALoginRequest(app, "ana@example.com", "secret123", null, null, null).loadDataFromNetwork());
    }

    private void freshUser() throws Exception {
        // nanoTime makes each registered email unique, so the new account starts with no orders;
        // the row counts in the paging tests depend on that empty start.
        String email = "activities" + System.nanoTime() + "@example.com";
        keep(new GARegisterRequest(app, email, "secret123", "Sari", "Lestari", "1", "81299990000",
                null, null, null, null).loadDataFromNetwork());
    }

    /** Books the ticket for each participant; a free order is confirmed, else it waits for payment. */
    private String order(String ticket, boolean confirm, String... names) throws Exception {
        // The cart holds one copy of the ticket id per name, e.g. two names give a list with the
        // same id twice.
        CartReturn cart = new GACreateOrder(app, Collections.nCopies(names.length, ticket), here).loadDataFromNetwork();
        JSONArray people = new JSONArray();
        for (String name : names) {
            people.put(new JSONObject().put("name", name));
        }
        TicketListDraft drafts = new TicketListDraft();
        // A single draft entry for this ticket type carries the participants in argument order;
        // the redeem test later reads them back from the server by index in that order.
        drafts.parse(new JSONArray().put(new JSONObject().put("ticket_type_id", ticket).put("participant", people)));
        // Placing the order returns a map whose "order_id" both the confirm step and the returned
        // id use.
        HashMap<String, String> placed = new GAGetVeritransToken(app, cart.cartToken, null, null, drafts, here).loadDataFromNetwork();
        if (confirm) {
            // Left unconfirmed, the order stays unpaid, which is what the pending-page tests need.
            new GAOrderFreeRequest(app, placed.get("order_id"), here).loadDataFromNetwork();
        }
        // The activity id is derived from the order id by replacing every "O-" with "A-", e.g.
        // "O-42" becomes "A-42".
        return placed.get("order_id").replace("O-", "A-");
    }

    private Summary detail(String activityId) throws Exception {
        // Used both to list participants for attend and to read back redeemed flags.
        return new GADetailActivityRequest(app, activityId, here).loadDataFromNetwork();
    }

    /** Redeems every ticket of the activity, which makes it a past one. */
    private void attend(String activityId) throws Exception {
        // One validate request per participant across every ticket line; an activity with no
        // participants sends none.
        for (TicketSummary line : detail(activityId).getTicketSummaries()) {
            for (Participant p : line.getParticipants()) {
                new GAValidateTicketRequest(app, p.getParticipantId(), here).loadDataFromNetwork();
            }
        }
    }

    private List<String> eventReviews(String eventId) throws Exception {
        List<String> out = new ArrayList<>();
        // Only page 1 is read, sorted by "higher_rating" ascending, and only the review texts are
        // kept.
        for (Rating r : new GAReviewGetRequest(app, eventId, "higher_rating", "asc", "1", here)
                .loadDataFromNetwork().item.getList()) {
            out.add(r.getText());
        }
        return out;
    }

    // ---- the screens --------------------------------------------------------------------------

    /** Tabs answer a tap by checking themselves; they have no click listener. */
    private static void tab(View tab) {
        // performClick checks the tab; settle follows so the page it shows is in place before the
        // next lookup.
        tab.performClick();
        Device.settle();
    }

    private static MainActivity openActivities() {
        MainActivity main = Device.launch(MainActivity.class);
        // Child 1 of tab_manager is the Activities tab; its upcoming page is the one shown without
        // a further tab tap.
        tab(((ViewGroup) main.findViewById(R.id.tab_manager)).getChildAt(1));
        return main;
    }

    private static void activitiesPage(MainActivity main, int position) {
        // Positions the tests use: 1 for the past page, 3 for the pending page.
        tab(((ViewGroup) main.findViewById(R.id.activity_tab_manager)).getChildAt(position));
    }

    private static ListView list(MainActivity main, Class<? extends Fragment> type) {
        // Searches only the children of ActivityFragment and returns the first fragment of the
        // wanted type; an AssertionError follows if the page was never created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) {
                        return (ListView) c.getView().findViewById(R.id.activity_listView);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Each row is built fresh through getView with no recycled view, so the result does not
        // depend on what is laid out on screen.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // contains on the text list needs an exact match with one whole text, not a substring.
            if (Device.texts(row).contains(text)) {
                return row;
            }
        }
        // The failure lists every row's texts so a missing row is easy to diagnose.
        throw new AssertionError("no row shows " + text + " in " + Device.rowTexts(list));
    }

    private static View inRow(ListView list, String text, int id) {
        // Looks only inside the first matching row; the result is null if that row lacks the id.
        return row(list, text).findViewById(id);
    }

    private static View participantRow(TicketValidationActivity ticket, String name) {
        // Each participant is one child of eticket_layout; the first child showing the name is
        // returned.
        ViewGroup rows = (ViewGroup) ticket.findViewById(R.id.eticket_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Device.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no participant " + name);
    }

    private static void yes() {
        // Clicks the positive button of the most recently shown dialog, then settles so its
        // handler's effects land before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** Lets the app answer until the condition holds (a busy machine answers slower than settle waits). */
    private static void until(Callable<Boolean> done) throws Exception {
        // The condition is checked before each settle, so no settle happens if it already holds;
        // after 20 settles the loop stops quietly and the caller's own assertion reports the
        // failure.
        for (int i = 0; i < 20 && !done.call(); i++) {
            Device.settle();
        }
    }

    private static List<String> rowsOnceShowing(final ListView list, final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact-text match, evaluated again on every settle.
                return Device.rowTexts(list).contains(text);
            }
        });
        // Returned even if the text never appeared, in which case the caller's indexOf gives -1.
        return Device.rowTexts(list);
    }

    private static void finishes(final android.app.Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A finishing activity is how a confirmed screen signals that it is done.
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
    }

    private String message(android.app.Activity from) {
        // The message is the first text in the window of the HelperActivity that the screen
        // opened.
        return Device.texts(Device.follow(from, HelperActivity.class).getWindow().getDecorView()).get(0);
    }

    /** Upcoming page, grouped by date, and the e-ticket it opens. */
    @Test
    public void upcomingListsBookedActivitiesByDateAndShowsTheETicket() throws Exception {
        signInAna();
        MainActivity main = openActivities();
        List<String> rows = rowsOnceShowing(list(main, UpcomingFragment.class), "Kids Pottery Class");
        // An index above 0 means at least one row, the date header, comes before the activity.
        int pottery = rows.indexOf("Kids Pottery Class");
        assertTrue(rows.toString(), pottery > 0);
        // The header spans two days, e.g. "Monday, 05 January 2026 - Friday, 09 January 2026".
        assertTrue(rows.get(0), rows.get(0).matches("\\w+day, \\d\\d \\w+ \\d{4} - \\w+day, \\d\\d \\w+ \\d{4}"));

        Device.tap(inRow(list(main, UpcomingFragment.class), "Kids Pottery Class", R.id.show_ticket_btn));
        TicketValidationActivity ticket = Device.follow(main, TicketValidationActivity.class);
        List<String> shown = Device.texts(ticket.getWindow().getDecorView());
        assertEquals("This is your e-ticket", shown.get(0));
        // Each value is the text right after its label; for a participant, the name is followed by
        // their ticket type.
        for (String[] pair : new String[][]{{"Activity", "Kids Pottery Class"}, {"Merchant", "Clay Studio"},
                {"Time", "9 AM - 5 PM"}, {"Location", "Jl. Kemang Raya 12"}, {"Budi Putri", "Child"}, {"Ana Putri", "Parent"}}) {
            assertEquals(shown.toString(), pair[1], shown.get(shown.indexOf(pair[0]) + 1));
        }
        // The e-ticket's date range joins its two days with "to", where the list header uses "-".
        assertTrue(shown.get(shown.indexOf("Date") + 1).matches("\\w+day, \\d\\d \\w+ \\d{4} to \\w+day, \\d\\d \\w+ \\d{4}"));
    }

    /** A participant's ticket is redeemed from the e-ticket, once. */
    @Test
    public void redeemingATicketMarksItUsedAndASecondTryFails() throws Exception {
        freshUser();
        // Two participants on one confirmed free order give two redeemable rows.
        String activity = order(FREE_ROUTINE, true, "Sari", "Tono");
        MainActivity main = openActivities();
        rowsOnceShowing(list(main, UpcomingFragment.class), "Free Storytelling Hour");
        Device.tap(inRow(list(main, UpcomingFragment.class), "Free Storytelling Hour", R.id.show_ticket_btn));
        TicketValidationActivity ticket = Device.follow(main, TicketValidationActivity.class);
        // The launching intent is kept so the same e-ticket can be opened again later with its
        // original data.
        Intent firstShown = ticket.getIntent();
        List<String> before = Device.texts(ticket.getWindow().getDecorView());

        Device.tap(participantRow(ticket, "Sari").findViewById(R.id.invalidate_button));
        // InvalidateActivity is opened for a result, which returnResult later delivers back to the
        // ticket screen.
        InvalidateActivity ask = Device.followForResult(ticket, InvalidateActivity.class);
        Device.tap(ask.findViewById(R.id.yes_btn));
        finishes(ask);
        Device.returnResult(ask);

        // Only the redeemed participant's row switches buttons; the other participant keeps a
        // redeem button.
        assertEquals(View.VISIBLE, participantRow(ticket, "Sari").findViewById(R.id.invalidated_button).getVisibility());
        assertEquals(View.GONE, participantRow(ticket, "Sari").findViewById(R.id.invalidate_button).getVisibility());
        assertEquals(View.VISIBLE, participantRow(ticket, "Tono").findViewById(R.id.invalidate_button).getVisibility());
        List<String> after = Device.texts(ticket.getWindow().getDecorView());
        // Everything above the first participant row is unchanged by the redeem.
        assertEquals(before.subList(0, before.indexOf("Sari")), after.subList(0, after.indexOf("Sari")));
        // The server agrees: the first participant is redeemed and the second is not.
        List<Participant> atServer = detail(activity).getTicketSummaries().get(0).getParticipants();
        assertTrue(atServer.get(0).isRedeemed());
        assertFalse(atServer.get(1).isRedeemed());

        // The same e-ticket as it was first shown (e.g. still open on another phone): Sari again.
        TicketValidationActivity stale = Device.launch(TicketValidationActivity.class, firstShown);
        Device.tap(participantRow(stale, "Sari").findViewById(R.id.invalidate_button));
        InvalidateActivity again = Device.followForResult(stale, InvalidateActivity.class);
        Device.tap(again.findViewById(R.id.yes_btn));
        // A second redeem of the same participant leaves the confirm screen open and shows the
        // server's refusal instead.
        Device.settle();
        assertFalse(again.isFinishing());
        assertEquals("This ticket has already been used.", message(again));
    }

    /** Pending page and the order sheet of an unpaid order. */
    @Test
    public void pendingOrdersOpenWithTheirParticipantsAwaitingPayment() throws Exception {
        freshUser();
        // Not confirmed, so the order appears on the pending page, not the upcoming one.
        order(FREE_ROUTINE, false, "Sari", "Tono");
        MainActivity main = openActivities();
        activitiesPage(main, 3);
        ListView pending = list(main, PendingOrderFragment.class);
        List<String> rows = rowsOnceShowing(pending, "Free Storytelling Hour");
        // Pending headers carry a single day, not a range.
        assertTrue(rows.toString(), rows.get(0).matches("\\w+day, \\d\\d \\w+ \\d{4}"));
        Device.tap(inRow(pending, "Free Storytelling Hour", R.id.show_ticket_btn));
        TiketPendingOrderActivity sheet = Device.follow(main, TiketPendingOrderActivity.class);
        List<String> shown = Device.texts(sheet.getWindow().getDecorView());
        assertEquals("Free Storytelling Hour", shown.get(shown.indexOf("Acitivity Title") + 1));
        assertEquals("Valid for 7 day(s) after purchase", shown.get(shown.indexOf("Date") + 1));
        // The four texts after "Participants" alternate name and payment status.
        List<String> people = shown.subList(shown.indexOf("Participants") + 1, shown.indexOf("Participants") + 5);
        assertEquals(java.util.Arrays.asList("Sari", "Awaiting payment", "Tono", "Awaiting payment"), people);
    }

    /** The next page of pending orders loads on scroll, and its loading row goes away. */
    @Test
    public void pendingOrdersLoadMoreOnScroll() throws Exception {
        freshUser();
        // Eleven unpaid orders, one more than the first page holds.
        for (int i = 0; i < 11; i++) {
            order(FREE_SEASONAL, false, "Sari");
        }
        MainActivity main = openActivities();
        activitiesPage(main, 3);
        ListView pending = list(main, PendingOrderFragment.class);
        String kites = "Denpasar Kite Festival / 8 AM - 5 PM";
        // The first page shows 10 of the 11 orders, so the 11th needs a scroll.
        assertEquals(10, Collections.frequency(rowsOnceShowing(pending, kites), kites));
        scrollForOneMore(pending, kites, 10);
    }

    /** Past page with the user's own review, and its next page on scroll. */
    @Test
    public void pastActivitiesShowMyReviewAndLoadMoreOnScroll() throws Exception {
        freshUser();
        // One attended activity, reviewed directly through the request with 4 stars.
        attend(order(FREE_ROUTINE, true, "Sari"));
        new GAReviewSubmitRequest(app, "109", "4", "Stories under the mango tree", here).loadDataFromNetwork();
        // Ten more attended activities make 11 past ones, one beyond the first page.
        for (int i = 0; i < 10; i++) {
            attend(order(FREE_SEASONAL, true, "Sari"));
        }
        MainActivity main = openActivities();
        activitiesPage(main, 1);
        ListView past = list(main, PastFragment.class);
        List<String> rows = rowsOnceShowing(past, "Free Storytelling Hour");
        assertEquals("Stories under the mango tree", rows.get(rows.indexOf("Free Storytelling Hour") + 1));
        assertEquals(4, ((RatingBar) inRow(past, "Free Storytelling Hour", R.id.ratingBar)).getRating(), 0.01);
        String kites = "Denpasar Kite Festival / 8 AM - 5 PM";
        // The first page holds 10 activities: the reviewed one and 9 of the 10 kite activities.
        assertEquals(9, Collections.frequency(rows, kites));
        // An unreviewed row shows "Review" right after its title instead of review text.
        assertEquals("Review", rows.get(rows.indexOf(kites) + 1));

        // A saved review reloads the page (and so does coming back to it); paging goes on from page 2.
        Device.tap(inRow(past, "Free Storytelling Hour", R.id.edit_comment_btn));
        ReviewActivity review = Device.followForResult(main, ReviewActivity.class);
        Device.tap(review.findViewById(R.id.submit_btn));
        yes();
        finishes(review);
        Device.returnResult(review);
        // Waiting for the kite rows ensures the reloaded first page is back before scrolling.
        rowsOnceShowing(past, kites);

        // After the reload the 10th kite activity arrives on page 2.
        scrollForOneMore(past, kites, 9);
    }

    /** Scrolling to the end loads the next page: one more row of the text, and the loading row gone. */
    private static void scrollForOneMore(final ListView list, final String text, final int shown) throws Exception {
        // Scrolls to the end, then waits until the text shows more than shown times.
        Device.scrollToEnd(list);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(Device.rowTexts(list), text) > shown;
            }
        });
        assertEquals(shown + 1, Collections.frequency(Device.rowTexts(list), text));
        // The last adapter row is the loading row, which must be GONE once the page arrives.
        assertEquals(View.GONE, list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).getVisibility());
    }

    private static Summary summary(String name, String day, String lastDay) throws Exception {
        // Bought at noon of the day; with a last day, scheduled from then to 2 PM of the last day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
        // Times are seconds since the epoch in the default time zone, e.g. "2026-01-20 12" is noon
        // of that day.
        long from = format.parse(day + " 12").getTime() / 1000;
        JSONObject json = new JSONObject().put("activity", new JSONObject().put("activity_id", name).put("name", name))
                .put("order", new JSONObject().put("purchased_date", from).put("status", "purchased"))
                .put("ticket_summary", new JSONArray().put(new JSONObject().put("type", "Child").put("expired_date", from + 7 * 86400)));
        // Without a last day no schedule key is set, so such a summary has only its purchase day.
        if (lastDay != null) {
            json.put("schedule", new JSONArray().put(new JSONObject().put("start_date", from)
                    .put("end_date", format.parse(lastDay + " 14").getTime() / 1000)));
        }
        Summary summary = new Summary();
        summary.parse(json);
        return summary;
    }

    private static List<String> names(List<Summary> summaries) {
        // Titles in list order, for comparing the sort.
        List<String> names = new ArrayList<>();
        for (Summary s : summaries) {
            names.add(s.getActivity().getName());
        }
        return names;
    }

    /** The lists order and group by day and year; past by start day, newest first. */
    @Test
    public void activityListsOrderAndGroupByTheWholeDay() throws Exception {
        List<Summary> past = new ArrayList<>(Arrays.asList(summary("Dec", "2025-12-30", null),
                summary("Jan", "2026-01-02", null), summary("Long", "2026-01-20", "2026-01-22"),
                summary("Short", "2026-01-21", "2026-01-21"), summary("Last year", "2025-03-10", "2025-03-10"),
                summary("This year", "2026-03-10", "2026-03-10")));
        // The adapters are built without their second argument; only sorting and counting are
        // checked.
        PastAdapter pastAdapter = new PastAdapter(app, null);
        // onCreateHashMap sorts the list in place, which names then reads: the newest start first,
        // e.g. Short (started the 21st) before Long (started the 20th), and the unscheduled ones
        // by purchase day.
        pastAdapter.onCreateHashMap(past);
        assertEquals(Arrays.asList("This year", "Short", "Long", "Jan", "Dec", "Last year"), names(past));
        pastAdapter.addSummaries(past, false);
        // Six distinct days give six headers and six rows, plus the trailing row: 13.
        assertEquals(6 + 6 + 1, pastAdapter.getCount()); // each day a header and a row, then the trailing row

        Summary open = summary("Open", "2027-01-05", null);
        // An empty schedule list, unlike a missing one, is still sorted by its purchase day, the
        // 5th.
        open.setSchedules(new ArrayList<Schedule>());
        List<Summary> upcoming = new ArrayList<>(Arrays.asList(summary("Next year", "2028-02-10", "2028-02-10"),
                summary("Jan", "2027-01-02", null), open, summary("This year", "2027-02-10", "2027-02-10"),
                summary("Dec", "2026-12-30", null)));
        UpcomingAdapter upcomingAdapter = new UpcomingAdapter(app, null);
        upcomingAdapter.onCreateHashMap(upcoming);
        // Upcoming sorts oldest first, across the year boundary: 2026-12-30, then the 2027 days,
        // then 2028-02-10.
        assertEquals(Arrays.asList("Dec", "Jan", "Open", "This year", "Next year"), names(upcoming));
        upcomingAdapter.addSummaries(upcoming, false);
        // Five distinct days give five headers and five rows, plus the trailing row: 11.
        assertEquals(5 + 5 + 1, upcomingAdapter.getCount());
    }

    /** A review written on a past activity, then edited. */
    @Test
    public void reviewWrittenOnAPastActivityShowsThereAndAmongTheEventsReviews() throws Exception {
        freshUser();
        attend(order(FREE_ROUTINE, true, "Sari"));
        MainActivity main = openActivities();
        activitiesPage(main, 1);
        rowsOnceShowing(list(main, PastFragment.class), "Free Storytelling Hour");
        // An unreviewed past row offers comment_btn to write a review.
        Device.tap(inRow(list(main, PastFragment.class), "Free Storytelling Hour", R.id.comment_btn));
        ReviewActivity review = Device.followForResult(main, ReviewActivity.class);
        ((EditText) review.findViewById(R.id.comment_editText)).setText("Sari asked to come back");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(5);
        Device.tap(review.findViewById(R.id.submit_btn));
        // Submitting asks for confirmation first; yes accepts it.
        yes();
        finishes(review);
        Device.returnResult(review);
        // Waiting for the new text confirms the page reloaded after the result came back.
        List<String> rows = rowsOnceShowing(list(main, PastFragment.class), "Sari asked to come back");
        assertEquals("Sari asked to come back", rows.get(rows.indexOf("Free Storytelling Hour") + 1));
        assertEquals(5, ((RatingBar) inRow(list(main, PastFragment.class), "Free Storytelling Hour", R.id.ratingBar)).getRating(), 0.01);
        // The review also appears among the event's reviews on the server.
        assertTrue(eventReviews("109").contains("Sari asked to come back"));

        Device.tap(inRow(list(main, PastFragment.class), "Free Storytelling Hour", R.id.edit_comment_btn));
        review = Device.followForResult(main, ReviewActivity.class);
        // Editing opens the screen prefilled with the saved text and rating.
        assertEquals("Sari asked to come back", ((EditText) review.findViewById(R.id.comment_editText)).getText().toString());
        assertEquals(5, ((RatingBar) review.findViewById(R.id.ratingBar)).getRating(), 0.01);
        ((EditText) review.findViewById(R.id.comment_editText)).setText("Too crowded this time");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(3);
        Device.tap(review.findViewById(R.id.submit_btn));
        yes();
        finishes(review);
        Device.returnResult(review);
        rowsOnceShowing(list(main, PastFragment.class), "Too crowded this time");
        assertEquals(3, ((RatingBar) inRow(list(main, PastFragment.class), "Free Storytelling Hour", R.id.ratingBar)).getRating(), 0.01);
        List<String> reviews = eventReviews("109");
        assertTrue(reviews.contains("Too crowded this time"));
        // Editing replaces the earlier review rather than adding a second one.
        assertFalse(reviews.contains("Sari asked to come back"));
    }

    /** A review deleted from the past page. */
    @Test
    public void deletedReviewIsGoneAndTheRowOffersCommentAgain() throws Exception {
        freshUser();
        attend(order(FREE_ROUTINE, true, "Sari"));
        // Submitted directly with 2 stars, so the past row opens already reviewed.
        new GAReviewSubmitRequest(app, "109", "2", "The room was too small", here).loadDataFromNetwork();
        MainActivity main = openActivities();
        activitiesPage(main, 1);
        rowsOnceShowing(list(main, PastFragment.class), "The room was too small");
        Device.tap(inRow(list(main, PastFragment.class), "The room was too small", R.id.delete_comment_btn));
        // Deleting asks first, with this exact message.
        assertEquals("Are you sure want to remove your review?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        // "Review" showing again marks the row as reverted to unreviewed.
        List<String> rows = rowsOnceShowing(list(main, PastFragment.class), "Review");
        assertEquals("Delete Review Success", ShadowToast.getTextOfLatestToast());
        assertFalse(rows.contains("The room was too small"));
        View row = row(list(main, PastFragment.class), "Free Storytelling Hour");
        // The row offers writing a review again and no longer offers deleting.
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.delete_comment_btn).getVisibility());
        assertFalse(eventReviews("109").contains("The room was too small"));
    }

    /** ReviewActivity refuses a review without text, then one without stars, before asking to send. */
    @Test
    public void reviewNeedsTextAndStars() throws Exception {
        // ARG_EVENT carries the event as JSON; only its id is given here.
        Intent intent = new Intent(app, ReviewActivity.class).putExtra(ReviewActivity.ARG_EVENT, "{\"id\":\"109\"}");
        ReviewActivity review = Device.launch(ReviewActivity.class, intent);
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        // Stars but empty text: the empty-review warning comes first.
        Device.tap(review.findViewById(R.id.submit_btn));
        assertEquals(app.getString(R.string.warn_empty_review), message(review));

        ((EditText) review.findViewById(R.id.comment_editText)).setText("Nice");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(0);
        // Text with zero stars gives the rating warning instead.
        Device.tap(review.findViewById(R.id.submit_btn));
        assertEquals(app.getString(R.string.warn_empty_rating), message(review));
        // Neither refusal opened the confirmation dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Without a location fix a review or a validation waits behind its progress dialog, which the user may cancel. */
    @Test
    public void withoutALocationFixTheUserCanStopWaiting() throws Exception {
        // With location off, requests that wait for a location fix stay pending.
        Device.locationOff();
        Intent intent = new Intent(app, ReviewActivity.class).putExtra(ReviewActivity.ARG_EVENT, "{\"id\":\"109\"}");
        ReviewActivity review = Device.launch(ReviewActivity.class, intent);
        ((EditText) review.findViewById(R.id.comment_editText)).setText("Nice");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        Device.tap(review.findViewById(R.id.submit_btn));
        // Confirming the send starts the wait for a fix; cancelling it and the checks that follow
        // are done by BookingJobsTest.stopWaiting, shared with the booking tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingJobsTest.stopWaiting();

        // The validation of a ticket.
        InvalidateActivity ask = Device.launch(InvalidateActivity.class, new Intent(app, InvalidateActivity.class)
                .putExtra(InvalidateActivity.ARG_PARTICIPANT_ID, "1").putExtra(InvalidateActivity.ARG_ACTIVITY_ID, "1"));
        // Confirming the redeem starts the same wait, cancelled the same way.
        Device.tap(ask.findViewById(R.id.yes_btn));
        BookingJobsTest.stopWaiting();
    }
}
