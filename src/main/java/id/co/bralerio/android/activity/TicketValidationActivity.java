/*
 * Builds a scrollable e-ticket screen from an order summary that arrives as JSON text in the
 * launching intent, and lets the user mark single participants as redeemed. onCreate parses the
 * summary into the summary field and then stacks inflated rows into eticketLayout: title,
 * merchant, date, time, location, participants and a closing block. Each participant row can open
 * InvalidateActivity for a result. When that result is OK, onActivityResult flags the matching
 * participant and rebuilds every row from the same summary object. A SpiceManager is started in
 * onStart and stopped in onStop.
 */
package id.co.bralerio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.data.Participant;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.data.TicketSummary;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAParticipantView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All content is added in code, one inflated view per section, into a single LinearLayout, so the
 * order of the add calls is the order shown on screen.
 */
public class TicketValidationActivity extends GABasicActivity {

    /**
     * The same extra key carries two things: the summary JSON string when this screen is opened,
     * and the redeemed participant id when InvalidateActivity returns.
     */
    public static final String ARG_SUMMARY = "summary";

    /**
     * Ties the result from InvalidateActivity, started by a participant row, to the handling in
     * onActivityResult.
     */
    private static final int REQ_CODE_INVALIDATE = 100;

    private LinearLayout eticketLayout;
    private Button doneButton;
    private ImageButton backButton;

    private Intent intent;

    /**
     * Shared by every builder method: addActivityMerchan and addParticipant read it directly, and
     * onActivityResult changes its participants before rebuilding.
     */
    private Summary summary;

    private GAGothamRoundedBoldTextView title;

    /**
     * Bound to the visible lifetime: started in onStart and stopped in onStop only when it reports
     * being started.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    /**
     * Rebuilds the whole ticket after a participant is redeemed, so the row for that participant
     * switches to its invalidated button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_INVALIDATE && resultCode == RESULT_OK) {
            // Every builder appends, so without clearing first the rebuilt sections would follow
            // the old ones and the ticket would show twice.
            eticketLayout.removeAllViews();

            // the invalidated participant id comes back under the summary key
            if (data.hasExtra(ARG_SUMMARY)) {
                String participantId = data.getStringExtra(ARG_SUMMARY);
                 try {
                     // The break ends only the inner loop; later ticket summaries are still
                     // searched. Any exception here, for example from a null list, is printed and
                     // the rebuild below still runs.
                     for (TicketSummary sum : summary.getTicketSummaries()) {
                         for (Participant participant : sum.getParticipants()) {
                             if (participant.getParticipantId().equals(participantId)) {
                                 participant.setRedeemed(true);
                                 break;
                             }
                         }
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
            }

            if (summary != null) {
                // Unlike onCreate, a missing or empty activity name is shown as "-" instead of
                // being passed through.
                if (summary.getActivity() != null && summary.getActivity().getName() != null && !TextUtils.isEmpty(summary.getActivity().getName())) {
                    addActivityTitle(summary.getActivity().getName());
                } else {
                    addActivityTitle("-");
                }
                // Passing null makes addActivityMerchan show "-"; whether the merchant block is
                // visible is still decided there from the event's merchant.
                if (summary.getEvent() != null && summary.getEvent().getMerchant() != null && summary.getEvent().getMerchant().getMerchantName() != null && !TextUtils.isEmpty(summary.getEvent().getMerchant().getMerchantName())) {
                    addActivityMerchan(summary.getEvent().getMerchant().getMerchantName());
                } else {
                    addActivityMerchan(null);
                }
                if (summary.getSchedules() != null && !summary.getSchedules().isEmpty()) {
                    // The date row uses the first schedule's end date, while the time row uses the
                    // hour of day of its start and end, as two-digit strings. Example: a start at
                    // 09:30 gives "09", which addActivityTime parses to 9.
                    addActivitySchedule(summary.getSchedules().get(0).getEndDate());
                    SimpleDateFormat formatH = new SimpleDateFormat("HH");
                    String activityStartSchedule = formatH.format(summary.getSchedules().get(0).getStartDate());
                    String activityEndSchedule = formatH.format(summary.getSchedules().get(0).getEndDate());
                    addActivityTime(activityStartSchedule, activityEndSchedule);
                } else {
                    // With no schedule, the shown range ends at the first ticket summary's expiry
                    // date, as when the ticket was first shown.
                    addActivityNoSchedule(summary.getOrder().getPurchasedDate(),summary.getTicketSummaries().get(0).getExpiredDate());
                    // The event's open and close hours are turned into strings here only so
                    // addActivityTime can parse them back into ints.
                    String activityStartSchedule = String.valueOf(summary.getEvent().getOpenHour());
                    String activityEndSchedule = String.valueOf(summary.getEvent().getCloseHour());
                    addActivityTime(activityStartSchedule, activityEndSchedule);
                }

                // The location section as onCreate builds it: an empty part counts as missing.
                addLocationHeader();
                if (summary.getEvent() != null && summary.getEvent().getLocation() != null) {
                    Location location = summary.getEvent().getLocation();
                    // Any empty kecamatan, city or province becomes null, but they are shown only
                    // when the address itself is empty.
                    addLocation(location.getAddress(), TextUtils.isEmpty(location.getKecamatan()) ? null : location.getKecamatan(),
                            location.getCity() != null && !TextUtils.isEmpty(location.getCity().getName()) ? location.getCity().getName() : null,
                            location.getProvince() != null && !TextUtils.isEmpty(location.getProvince().getName()) ? location.getProvince().getName() : null);
                }

                addParticipantsHeader();
                // n is j + 1, so numbering restarts in each ticket summary: two summaries with 2
                // and 1 participants are numbered 1, 2, 1. The ticket type comes from the summary,
                // not from the participant.
                for (int i = 0; i < summary.getTicketSummaries().size(); i++) {
                    if (summary.getTicketSummaries().get(i).getParticipants() != null && !summary.getTicketSummaries().get(i).getParticipants().isEmpty()) {
                        for (int j = 0; j < summary.getTicketSummaries().get(i).getParticipants().size(); j++) {
                            int n = j+1;
                            String participantId = summary.getTicketSummaries().get(i).getParticipants().get(j).getParticipantId();
                            String participantName = summary.getTicketSummaries().get(i).getParticipants().get(j).getName();
                            String ticketType = summary.getTicketSummaries().get(i).getType();
                            boolean isRedeemed = summary.getTicketSummaries().get(i).getParticipants().get(j).isRedeemed();
                            addParticipant(n, participantId, participantName, ticketType, isRedeemed);
                        }
                    }
                }

                // The closing block is always added last, below every participant row.
                addTicketBottom();
            }
        }
    }

    /**
     * Builds the first view of the ticket. The section order here and in onActivityResult is the
     * same, so a rebuild looks like the first display.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_validation);
        title = (GAGothamRoundedBoldTextView) findViewById(R.id.title);
        title.setText("This is your e-ticket");

        eticketLayout = (LinearLayout) findViewById(R.id.eticket_layout);

        Intent intent = getIntent();

        // On a fresh create the field is always null here, so a new Summary is filled by parse
        // from the intent extra.
        if (summary == null) {
            summary = new Summary();
        }

        if (intent.hasExtra(ARG_SUMMARY)) {
            String summaryString = intent.getStringExtra(ARG_SUMMARY);
            try {
                // A parse failure is only printed; rendering then goes on with whatever state the
                // Summary object has.
                summary.parse(new JSONObject(summaryString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        addActivityTitle(summary.getActivity().getName());
       // The merchant row is added only when the event has a merchant; when redisplaying,
       // onActivityResult always adds it and shows "-".
       if(summary.getEvent().getMerchant() != null){
           addActivityMerchan(summary.getEvent().getMerchant().getMerchantName());
       }

        if (summary.getSchedules() != null && !summary.getSchedules().isEmpty()) {
            addActivitySchedule(summary.getSchedules().get(0).getEndDate());
            SimpleDateFormat formatH = new SimpleDateFormat("HH");
            String activityStartSchedule = formatH.format(summary.getSchedules().get(0).getStartDate());
            String activityEndSchedule = formatH.format(summary.getSchedules().get(0).getEndDate());
            addActivityTime(activityStartSchedule, activityEndSchedule);
        } else {
            // With no schedules the date row spans from the order's purchase date to the first
            // ticket summary's expiry date, so at least one ticket summary is needed.
            addActivityNoSchedule(summary.getOrder().getPurchasedDate(),summary.getTicketSummaries().get(0).getExpiredDate());
            addActivityTime(String.valueOf(summary.getEvent().getOpenHour()), String.valueOf(summary.getEvent().getCloseHour()));
        }

        addLocationHeader();
        if(summary.getEvent() != null && summary.getEvent().getLocation() != null){
            String address = null;
            String kecamatan = null;
            String cityName = null;
            String provinceName = null;
            // Each part stays null unless it has text, so addLocation sees a null and an empty
            // string in the same way.
            if(summary.getEvent().getLocation().getAddress() != null && !TextUtils.isEmpty(summary.getEvent().getLocation().getAddress())){
                address = summary.getEvent().getLocation().getAddress();
            }
            if(summary.getEvent().getLocation().getKecamatan() != null && !TextUtils.isEmpty(summary.getEvent().getLocation().getKecamatan())){
                kecamatan = summary.getEvent().getLocation().getKecamatan();
            }
            if(summary.getEvent().getLocation().getCity() != null && !TextUtils.isEmpty(summary.getEvent().getLocation().getCity().getName())){
                cityName = summary.getEvent().getLocation().getCity().getName();
            }
            if(summary.getEvent().getLocation().getProvince() != null && !TextUtils.isEmpty(summary.getEvent().getLocation().getProvince().getName())){
                provinceName = summary.getEvent().getLocation().getProvince().getName();
            }
            addLocation(address, kecamatan, cityName, provinceName);
        }

        addParticipantsHeader();
        for (int i = 0; i < summary.getTicketSummaries().size(); i++) {
            if (summary.getTicketSummaries().get(i).getParticipants() != null && !summary.getTicketSummaries().get(i).getParticipants().isEmpty()) {
                for (int j = 0; j < summary.getTicketSummaries().get(i).getParticipants().size(); j++) {
                    int n = j+1;
                    String participantId = summary.getTicketSummaries().get(i).getParticipants().get(j).getParticipantId();
                    String participantName = summary.getTicketSummaries().get(i).getParticipants().get(j).getName();
                    String ticketType = summary.getTicketSummaries().get(i).getType();
                    boolean isRedeemed = summary.getTicketSummaries().get(i).getParticipants().get(j).isRedeemed();
                    addParticipant(n, participantId, participantName, ticketType, isRedeemed);
                }
            }
        }

        addTicketBottom();

        // Done and back both go through onBackPressed, so both get the same exit animation.
        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketValidationActivity.this.onBackPressed();
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketValidationActivity.this.onBackPressed();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Starting here and stopping in onStop ties the request service to the time the screen is
        // visible.
        spcMgr.start(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out transition replaces the default one for this finish.
        overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Adds a generic information row with the activity title label and the given name as its text.
     */
    private void addActivityTitle(String activityName) {
        View activityTitleView = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(activityTitleView);

        TextView title = (TextView) activityTitleView.findViewById(R.id.information_title_textView);
        TextView description = (TextView) activityTitleView.findViewById(R.id.information_description_textView);

        title.setText(getResources().getString(R.string.activity_title));
        description.setText(activityName);
    }

    /**
     * The text falls back to "-" on null, but the row's visibility depends on summary's merchant
     * and its isShowing flag, not on the argument, so a name can be set yet hidden.
     */
    private void addActivityMerchan(String activityMerchan) {
        View activityMerchanView = View.inflate(this, R.layout.view_merchan_ticket, null);
        eticketLayout.addView(activityMerchanView);
        LinearLayout merchanLayout = (LinearLayout) activityMerchanView.findViewById(R.id.layout_merchan);
        TextView title = (TextView) activityMerchanView.findViewById(R.id.merchan_header_textView);
        TextView description = (TextView) activityMerchanView.findViewById(R.id.merchan_description_textView);

        title.setText("Merchant");
        if(activityMerchan != null){
            description.setText(activityMerchan);
        }else{
            description.setText("-");
        }

        if(summary.getEvent().getMerchant() != null && summary.getEvent().getMerchant().isShowing()){
            merchanLayout.setVisibility(View.VISIBLE);
        }else{
            merchanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a range as two long dates joined by " to ", both formatted in US locale with weekday,
     * day, short month and year.
     */
    private void addActivityNoSchedule(Date activityStartSchedule, Date activityEndSchedule) {
        View activityNoScheduleView = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(activityNoScheduleView);

        TextView title = (TextView) activityNoScheduleView.findViewById(R.id.information_title_textView);
        TextView description = (TextView) activityNoScheduleView.findViewById(R.id.information_description_textView);

        title.setText("Date");
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US);
        description.setText(format.format(activityStartSchedule) + " to " + format.format(activityEndSchedule));
    }

    /**
     * Shows a single date with weekday, day, short month and year in US locale.
     */
    private void addActivitySchedule(Date activitySchedule) {
        View activityScheduleView = View.inflate(this, R.layout.view_ticket_information, null);
        eticketLayout.addView(activityScheduleView);

        TextView title = (TextView) activityScheduleView.findViewById(R.id.information_title_textView);
        TextView description = (TextView) activityScheduleView.findViewById(R.id.information_description_textView);

        title.setText("Date");
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMM yyy", Locale.US);
        description.setText(format.format(activitySchedule));
    }

    /**
     * Both hours must be integer strings, since each is parsed and then passed through
     * GAHelper.changeHourSetting; a null on either side shows "-".
     */
    private void addActivityTime(String activityStartSchedule, String activityEndSchedule) {
        View activityDayView = View.inflate(this, R.layout.view_ticket_info_time, null);
        eticketLayout.addView(activityDayView);

        TextView title = (TextView) activityDayView.findViewById(R.id.time_title_textView);
        TextView description = (TextView) activityDayView.findViewById(R.id.time_description_textView);

        title.setText("Time");
        if(activityStartSchedule != null && activityEndSchedule != null){
            description.setText(GAHelper.changeHourSetting(Integer.parseInt(activityStartSchedule)) + " - " + GAHelper.changeHourSetting(Integer.parseInt(activityEndSchedule)));
        }else{
            description.setText("-");
        }
    }

    /**
     * Inflates a fixed header above the participant rows; it sets no text itself.
     */
    private void addParticipantsHeader() {
        View participantHeaderView = View.inflate(this, R.layout.view_participants_ticket_header, null);
        eticketLayout.addView(participantHeaderView);
    }

    /**
     * Inflates a fixed header above the location text; it sets no text itself.
     */
    private void addLocationHeader() {
        View locationHeaderView = View.inflate(this, R.layout.view_location_ticket_header, null);
        eticketLayout.addView(locationHeaderView);
    }

    /**
     * A non-empty address is shown on its own. Otherwise kecamatan, city and province are joined
     * with ", " as passed, so nothing is left out even when some are null.
     */
    private void addLocation(String locationAddress, String locationKecamatan, String cityName, String provinceName) {
        View locationView = View.inflate(this, R.layout.view_location_ticket, null);
        eticketLayout.addView(locationView);

        String fullAdddress = "";
        TextView locationTextView = (TextView) locationView.findViewById(R.id.location_textView);
        if(!TextUtils.isEmpty(locationAddress)) {
            fullAdddress = fullAdddress + locationAddress;
        } else {
            fullAdddress = fullAdddress + locationKecamatan + ", " + cityName + ", " + provinceName;
        }
        locationTextView.setText(fullAdddress);
    }

    /**
     * Adds one numbered participant row. The invalidate button always gets the participant id, but
     * it gets a click handler only on purchased orders.
     */
    private void addParticipant(final int no, final String participantId, String name, String ticketType, boolean isRedeemed) {
        View participantView = View.inflate(this, R.layout.view_participant_invalidate, null);
        eticketLayout.addView(participantView);

        TextView noTextView = (TextView) participantView.findViewById(R.id.no_textView);
        TextView participantTextView = (TextView) participantView.findViewById(R.id.participant_name_textView);
        TextView ticketTypeTextView = (TextView) participantView.findViewById(R.id.tikcet_type_textView);

        noTextView.setText(String.valueOf(no + "."));
        participantTextView.setText(name);
        ticketTypeTextView.setText(ticketType);

        GAParticipantView invalidateButton = (GAParticipantView) participantView.findViewById(R.id.invalidate_button);
        invalidateButton.setParticipantId(participantId);
        // Only on orders with status "purchased" does isRedeemed choose which of the two buttons
        // is visible: a redeemed participant shows the invalidated button, any other participant
        // shows the invalidate button.
        if (summary.getOrder().getStatus().equals("purchased")) {
            GAParticipantView invalidatedButton = (GAParticipantView) participantView.findViewById(R.id.invalidated_button);
            invalidatedButton.setParticipantId(participantId);
            if (isRedeemed) {
                invalidateButton.setVisibility(View.GONE);
                invalidatedButton.setVisibility(View.VISIBLE);
            } else {
                invalidateButton.setVisibility(View.VISIBLE);
                invalidatedButton.setVisibility(View.GONE);
            }
            invalidateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // InvalidateActivity receives the participant and activity ids;
                    // onActivityResult then expects the participant id back under ARG_SUMMARY with
                    // RESULT_OK.
                    Intent intent = new Intent(TicketValidationActivity.this, InvalidateActivity.class);
                    intent.putExtra("participant_id", participantId);
                    intent.putExtra("activity_id", summary.getActivity().getActivityId());
                    startActivityForResult(intent, REQ_CODE_INVALIDATE);
                    overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);
                }
            });
        } else {
            // For any other status only the invalidated button is hidden; the invalidate button
            // keeps the visibility set in the layout and has no click handler.
            participantView.findViewById(R.id.invalidated_button).setVisibility(View.GONE);
        }
    }

    /**
     * Appends the closing block with the ticket wording from resources and makes its wording
     * layout visible.
     */
    private void addTicketBottom() {
        View bottomTicketView = View.inflate(this, R.layout.view_bottom_ticket_activity,null);
        eticketLayout.addView(bottomTicketView);

        LinearLayout layout = (LinearLayout) bottomTicketView.findViewById(R.id.layout_wording_ticket);

        TextView title = (TextView) bottomTicketView.findViewById(R.id.wording_ticket_textView);
        title.setText(getResources().getString(R.string.wording_ticket_activity));

        layout.setVisibility(View.VISIBLE);
    }
}
