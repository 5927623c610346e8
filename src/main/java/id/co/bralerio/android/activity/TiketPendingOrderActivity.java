/*
 * Shows a pending-order ticket screen, built from a JSON order summary passed as the "summary"
 * intent extra and parsed into a Summary. Rows are appended one after another to eticketLayout in
 * a fixed order: the activity title, then either the schedule date and time or a validity period,
 * then a participants header, one awaiting-payment row per participant, and a bottom total row.
 * onActivityResult clears that layout and rebuilds the same rows from a summary returned under
 * REQ_CODE_INVALIDATE. The SpiceManager is started in onStart and stopped in onStop. The done and
 * back buttons both leave through onBackPressed, which adds a custom exit transition.
 */
package id.co.bralerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.service.GASpiceService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.json.JSONException;
import org.json.JSONObject;

public class TiketPendingOrderActivity extends GABasicActivity {

    public static final String ARG_SUMMARY = "summary";

    /**
     * Request code whose result rebuilds the ticket; onActivityResult acts on no other code beyond
     * calling super.
     */
    private static final int REQ_CODE_INVALIDATE = 100;

    private Button doneButton;

    private ImageButton backButton;

    /**
     * Tied to the activity lifecycle: started in onStart and stopped in onStop.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    /**
     * Parsed order data that every row helper reads; onActivityResult replaces it with a new
     * instance before rebuilding.
     */
    private Summary summary;

    /**
     * Container that every add* helper appends to, so the order of the calls decides the order of
     * the rows.
     */
    private LinearLayout eticketLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_INVALIDATE:
                if (resultCode == RESULT_OK) {
                    // Every helper appends, so the old rows must be removed first; without this
                    // the screen would show the old ticket above the new one.
                    eticketLayout.removeAllViews();

                    // A fresh Summary keeps values from the previous parse out of the rebuilt
                    // rows.
                    summary = new Summary();

                    if (data.hasExtra(ARG_SUMMARY)) {
                        String summaryStr = data.getStringExtra(ARG_SUMMARY);
                        try {
                            summary.parse(new JSONObject(summaryStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    addActivityTitle(summary.getEvent().getName());
                    if (summary.getSchedules() != null && !summary.getSchedules().isEmpty()) {
                        // The date row uses only the first schedule's end date; any later
                        // schedules are not shown.
                        addActivitySchedule(summary.getSchedules().get(0).getEndDate());

                        // "HH" gives the 24-hour hour as two digits, so 09:45 becomes "09", which
                        // addActivityTime parses to 9; the minutes are dropped.
                        SimpleDateFormat fmt = new SimpleDateFormat("HH");
                        String start = fmt.format(summary.getSchedules().get(0).getStartDate());
                        String end = fmt.format(summary.getSchedules().get(0).getEndDate());

                        addActivityTime(start, end);
                    }
                    else {
                        // With no schedule, a validity period derived from the event's due day is
                        // shown instead.
                        addActivityNoSchedule();
                    }
                    addParticipantsHeader();
                    // One row per participant, in ticket order and then participant order; a
                    // ticket whose participant list is null or empty adds no rows.
                    for (int i = 0; i < summary.getTicketSummaries().size(); i++) {
                        if (summary.getTicketSummaries().get(i).getParticipants() != null &&
                                !summary.getTicketSummaries().get(i).getParticipants().isEmpty()) {

                            for (int j = 0; j < summary.getTicketSummaries().get(i).getParticipants().size(); j++) {
                                String participantName = summary.getTicketSummaries()
                                        .get(i).getParticipants().get(j).getName();

                                addParticipant(participantName);
                            }
                        }
                    }
                    // The bottom row closes the list, after all participant rows.
                    addTicketBottom();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_validation);

        eticketLayout = (LinearLayout) findViewById(R.id.eticket_layout);

        Intent intent = getIntent();

        if (summary == null) {
            summary = new Summary();
        }

        // Without the extra, the rows are built from a Summary that was never parsed.
        if (intent.hasExtra(ARG_SUMMARY)) {
            String summaryStr = intent.getStringExtra(ARG_SUMMARY);
            try {
                // A malformed JSON string is only logged, and the rows are still built from
                // summary as the failed parse left it.
                summary.parse(new JSONObject(summaryStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same row sequence as in onActivityResult; both must change together, or a rebuilt screen
        // would differ from the first one.
        addActivityTitle(summary.getEvent().getName());
        if (summary.getSchedules() != null && !summary.getSchedules().isEmpty()) {
            addActivitySchedule(summary.getSchedules().get(0).getEndDate());

            SimpleDateFormat fmt = new SimpleDateFormat("HH");
            String start = fmt.format(summary.getSchedules().get(0).getStartDate());
            String end = fmt.format(summary.getSchedules().get(0).getEndDate());

            addActivityTime(start, end);
        }
        else {
            addActivityNoSchedule();
        }

        addParticipantsHeader();
        for (int i = 0; i < summary.getTicketSummaries().size(); i++) {
            if (summary.getTicketSummaries().get(i).getParticipants() != null &&
                    !summary.getTicketSummaries().get(i).getParticipants().isEmpty()) {

                for (int j = 0; j < summary.getTicketSummaries().get(i).getParticipants().size(); j++) {
                    summary.getTicketSummaries()
                            .get(i).getParticipants().get(j).getParticipantId();

                    String participantName = summary.getTicketSummaries()
                            .get(i).getParticipants().get(j).getName();

                    addParticipant(participantName);
                }
            }
        }
        addTicketBottom();

        doneButton = (Button) findViewById(R.id.done_btn);
        // Both buttons go through onBackPressed so that either one plays the same exit transition.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Called after super.onBackPressed so it applies to this finish: slide_left animates the
        // screen being returned to, and fade_out animates this one.
        overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);
    }


    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is only requested on a manager that was actually started.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }


    /**
     * Each information row reuses view_ticket_information, a label above a value; here the label
     * is fixed text and the value is the event name.
     */
    private void addActivityTitle(String title) {

        View view = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(view);

        TextView titleTextView = (TextView) view.findViewById(R.id.information_title_textView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id
                .information_description_textView);

        titleTextView.setText("Acitivity Title");
        descriptionTextView.setText(title);
    }

    private void addActivityNoSchedule() {
        View view = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(view);

        TextView titleTextView = (TextView) view.findViewById(R.id.information_title_textView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.information_description_textView);

        titleTextView.setText("Date");

        // due day value is converted to milliseconds
        DateTime todays = DateTime.now();
        // Adding the due day as milliseconds to now and measuring the gap converts it into days,
        // hours or minutes; for example, 7200 gives 7,200,000 ms, which is 2 hours.
        DateTime afterMinutes = todays.plus(summary.getEvent().getDueDay() * 1000L);

        Days d = Days.daysBetween(todays, afterMinutes);
        Hours h = Hours.hoursBetween(todays, afterMinutes);
        Minutes min = Minutes.minutesBetween(todays, afterMinutes);

        int days = d.getDays();
        int hours = 0;
        int minutes = 0;

        // Only the largest unit with a nonzero whole count is shown, truncated: 90000 is 25 hours
        // and shows "1 day(s)", 7200 shows "2 hour(s)", and 1800 shows "30 minute(s)".
        if (days > 0) {
            descriptionTextView.setText("Valid for " + days + " day(s) after purchase");
        }
        else {
            hours = h.getHours();
            if (hours > 0) {
                descriptionTextView.setText("Valid for " + hours + " hour(s) after purchase");
            }
            else {
                minutes = min.getMinutes();
                // Anything under a minute, including a due day of 0, shows "Valid for 0
                // minute(s)".
                descriptionTextView.setText("Valid for " + minutes + " minute(s) after purchase");
            }
        }

    }

    private void addActivitySchedule(Date schedule) {

        View view = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(view);

        TextView titleTextView = (TextView) view.findViewById(R.id.information_title_textView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id
                .information_description_textView);

        titleTextView.setText("Date");

        // Locale.US keeps the weekday and month names in English whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yyy", Locale.US);
        String dateStr = format.format(schedule);

        descriptionTextView.setText(dateStr);
    }

    private void addActivityTime(String startTime, String endTime) {

        View view = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(view);

        TextView titleTextView = (TextView) view.findViewById(R.id.information_title_textView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id
                .information_description_textView);

        titleTextView.setText("Time");

        // Both arguments must be the numeric "HH" strings the callers build; each hour is passed
        // through GAHelper.changeHourSetting and the two results are joined with " - ".
        descriptionTextView.setText(GAHelper.changeHourSetting(Integer.parseInt(startTime)) + " - " +
                GAHelper.changeHourSetting(Integer.parseInt(endTime)));
    }

    private void addParticipantsHeader() {

        View view = View.inflate(this, R.layout.view_participants_ticket_header, null);
        eticketLayout.addView(view);
    }

    private void addParticipant(String name) {

        // One view_pending_order row per participant, with the awaiting-payment marker forced
        // visible whatever the layout's default is.
        View view = View.inflate(this, R.layout.view_pending_order, null);
        eticketLayout.addView(view);

        TextView nameTextView = (TextView) view.findViewById(R.id.participant_name_textView);
        nameTextView.setText(name);

        view.findViewById(R.id.awaiting_payment_button).setVisibility(View.VISIBLE);
    }

    private void addTicketBottom() {

        // Only the colour of the two total labels is set here; their text comes from the layout.
        View view = View.inflate(this, R.layout.view_bottom_ticket, null);
        eticketLayout.addView(view);

        TextView totalTextView = (TextView) view.findViewById(R.id.total_textView);
        TextView totalAmountTextView = (TextView) view.findViewById(R.id.total_amount_textView);

        totalTextView.setTextColor(getResources().getColor(R.color.ga_blue));
        totalAmountTextView.setTextColor(getResources().getColor(R.color.ga_blue));
    }

}
