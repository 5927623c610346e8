/*
 * Builds an order summary screen from JSON strings passed as fragment arguments, and lets the user
 * apply a voucher code to the cart. When the view is created, the event, schedule, tickets,
 * contact and cart are parsed into fields, and then one row after another is appended to the
 * summary layout in a fixed order. Money amounts go through a US currency formatter and are
 * rewritten to dot-grouped whole numbers. A voucher code sent from the keyboard becomes a request
 * through the SpiceManager, which is started in onStart and stopped in onStop; the request waits
 * for the host activity's location first if needed. On success the cart is replaced and the
 * discount and total views are rewritten, and the pay button click is forwarded to the host
 * through its listener.
 */
package id.co.bralerio.android.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Cart;
import id.co.bralerio.android.data.CartReturn;
import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.TicketList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAUseVoucherOrderRequest;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parsed order in fields. Views found while building rows are also kept in fields,
 * because onResume and the voucher callback rewrite them after onViewCreated has finished.
 */
public class SummaryFragment extends Fragment {

    /**
     * Bundle keys. Every value is stored as a string, including the numeric expiry, which is
     * written with String.valueOf and read back with Long.parseLong.
     */
    private static final String ARG_EVENT = "event";
    private static final String ARG_SCHEDULE = "schedule";
    private static final String ARG_TICKET = "tickets";
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_CART_TOKEN = "cart_token";
    private static final String ARG_EXPIRY = "expiry";
    private static final String ARG_EXPIRY_DATE = "expiry_date";
    private static final String ARG_CART = "cart";
    private static final String DISPLAY_DATE = "dd MMMM yyyy hh:mm";
    private static final String EXPIRED_WORDING = "You have time to fill this form until";

    /**
     * Set in onAttach and cleared in onDetach, so the pay click only reaches the host while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private Event event;
    private Schedule schedule;
    private TicketList tickets;
    private Contact contact;
    private TextView expiredDateTextView;
    private LinearLayout summaryLayout, additionalContainer;
    private ProgressDialog progressDialog;
    private View bottomTicketLayout, middleTicketLayout;
    private EditText voucher;
    /**
     * The US currency format gives text such as "$150,000.00". Each amount display strips the "$",
     * keeps only the part before the first dot and turns commas into dots, so 150000 is shown as
     * 150.000 without cents.
     */
    private NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
    private TextView finalTotalTextView, discountTextView;
    private RelativeLayout discountLayout;
    private Button payButton;

    /**
     * Bound to the fragment's lifecycle: started in onStart and stopped in onStop, so voucher
     * requests are expected only while the fragment is started.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);

    /**
     * Names the server-side cart and is sent with every voucher request. It stays null if the
     * arguments carry no token.
     */
    public String cartToken = null;

    public long expiry = 0;

    /**
     * Starts empty, so the promotion check in onViewCreated finds none on the first build. It is
     * replaced by the server's cart when a voucher is accepted.
     */
    public Cart cart = new Cart();

    public long expiryDate = 0;

    /**
     * Event, schedule and contact are already JSON strings. Tickets and the cart are turned into
     * JSON text, so the whole order fits into string arguments. cartReturn must not be null,
     * because its fields are read directly.
     */
    public static SummaryFragment newInstance(String event, String schedule, TicketList tickets, String contact, CartReturn cartReturn) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT, event);
        // Without a schedule the key is left out, and onViewCreated then finds a null string and
        // skips parsing it.
        if(schedule!=null)
            args.putString(ARG_SCHEDULE, schedule);
        // If serialization fails, only the stack trace is printed and the ticket key is left out
        // of the arguments.
        try {
            args.putString(ARG_TICKET, tickets.toJSONArray().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.putString(ARG_CONTACT, contact);
        args.putString(ARG_CART_TOKEN, cartReturn.cartToken);
        args.putString(ARG_EXPIRY, String.valueOf(cartReturn.expiry));
        args.putString(ARG_EXPIRY_DATE, String.valueOf(cartReturn.expiryDate));
        args.putString(ARG_CART, cartReturn.cart.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public SummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With ADJUST_PAN the window is panned instead of resized when the keyboard opens, so the
        // focused input stays in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_layout);
        expiredDateTextView = (TextView) view.findViewById(R.id.expired_date_textView);
        progressDialog = new ProgressDialog(getActivity());

        // Objects are created only when missing. A recreated view therefore parses into the same
        // instances again.
        if (event == null)
            event = new Event();

        if (schedule == null)
            schedule = new Schedule();

        if (contact == null)
            contact = new Contact();

        if (tickets == null)
            tickets = new TicketList();

        // Each parse failure is only printed, and the object keeps whatever state it had before.
        String eventJson = getArguments().getString(ARG_EVENT);
        try {
            event.parse(new JSONObject(eventJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (getArguments().getString(ARG_SCHEDULE) != null) {
            String scheduleJson = getArguments().getString(ARG_SCHEDULE);
            try {
                schedule.parse(new JSONObject(scheduleJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            tickets.parse(new JSONArray(getArguments().getString(ARG_TICKET)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String contactJson = getArguments().getString(ARG_CONTACT);
        try {
            contact.parse(new JSONObject(contactJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // containsKey guards keep the defaults (null token, zero expiry) when the arguments lack
        // these entries.
        if (getArguments().containsKey(ARG_CART_TOKEN))
            cartToken = getArguments().getString(ARG_CART_TOKEN);

        if (getArguments().containsKey(ARG_EXPIRY))
            expiry = Long.parseLong(getArguments().getString(ARG_EXPIRY));

        // A cart with a promotion is the server's answer to an accepted voucher (or was parsed
        // already), so a recreated view keeps it rather than going back to the argument's.
        if (getArguments().containsKey(ARG_CART) && cart.getPromotions() == null) {
            String cartJson = getArguments().getString(ARG_CART);
            try {
                cart.parse(new JSONObject(cartJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rows are appended in call order, and that order is the order on screen.
        addActivityTitle(event);

        // A null id means no schedule was parsed, so the row shows validity relative to purchase
        // and the event's opening and closing hours instead of dates.
        if (schedule.getId() != null) {
            addActivitySchedule(schedule);

            // "HH" gives a two-digit 24-hour string such as "09", which addActivityTime parses
            // back to 9.
            SimpleDateFormat df = new SimpleDateFormat("HH");
            String activityStartSchedule = df.format(schedule.getStartDate());
            String activityEndSchedule = df.format(schedule.getEndDate());
            addActivityTime(activityStartSchedule, activityEndSchedule);
        } else {
            addActivityNoSchedule();
            addActivityTime(String.valueOf(event.getOpenHour()), String.valueOf(event.getCloseHour()));
        }

        addActivityMerchan(event);
        addLocationHeader();
        addLocation(event);
        addParticipantsHeader();
        // One row per ticket entry, in list order.
        for (int i = 0; i < tickets.getList().size(); i++) {
            addTicketType(i);
        }
        // These two calls assign voucher, finalTotalTextView, discountLayout and discountTextView.
        // initVoucherControl and onResume use those fields, so the calls must stay before them.
        addTicketMiddle(cart.getSubTotal());
        addTicketBottom(cart.getTotal());
        initVoucherControl();
    }

    /**
     * Only the keyboard's send action submits the code. Other actions return false, so their
     * default handling still runs. The progress dialog can't be dismissed by the user (except while
     * waiting for a location) and is cancelled by either request callback.
     */
    private void initVoucherControl() {

        voucher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_SEND is handled. Any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    progressDialog.setMessage(getString(R.string.loading_goo));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The target views are passed explicitly and are carried through to the
                    // request callback.
                    onUseVoucherCode(voucher.getText().toString(), discountLayout, discountTextView, finalTotalTextView, voucher);
                    CommonHelper.hideKeyboard(getActivity(), v);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(getContext());
    }

    public interface OnFragmentInteractionListener {
        void onPay();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // The host is cast to OrderActivity, which must expose the pay button and the expiry text
        // view. finalTotalTextView was set in onViewCreated, which runs before this.
        OrderActivity activity = (OrderActivity) getActivity();
        // A total of zero or below counts as free, so the button reads "Proceed" instead of "Pay
        // Now".
        if (cart.getTotal() == 0 || cart.getTotal() < 0) {
            activity.getPayButton().setText("Proceed");
            finalTotalTextView.setText("Free");
        } else {
            activity.getPayButton().setText("Pay Now");
        }
        activity.getExpiredDateTextView().setVisibility(View.VISIBLE);

        activity.getPayButton().setVisibility(View.VISIBLE);
        // A new click listener is set on every resume and replaces the previous one.
        activity.getPayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPay();
            }
        });

        // Restores the promotion display when the fragment comes back after an accepted voucher:
        // the code is put back into the field and the discount line is recomputed from the stored
        // cart.
        if(cart.getPromotions() != null) {
            discountLayout.setVisibility(View.VISIBLE);
            voucher.setText(cart.getPromotions().getCode());
            // A "value" coupon shows its discount as an amount. For example, 25000 becomes
            // "$25,000.00" and is shown as "- " plus the currency plus "25.000".
            if(cart.getPromotions().getCouponType().equalsIgnoreCase("value")) {
                String discount = defaultFormat.format(cart.getPromotions().getDiscount()).replace("$","");

                String[] discountSplit = discount.split("[.]");
                String realDiscount = discountSplit[0].replace(",", ".");

                discountTextView.setText("- "+ event.getCurrency() + " " + realDiscount);
            } else {
                // Any other coupon type is treated as a percentage of the subtotal. For example,
                // subtotal 200000 at discount 10 gives 20000, shown as 20.000. The int cast drops
                // any fraction.
                int disc = (int) ((cart.getSubTotal() * cart.getPromotions().getDiscount())/100);

                String discount = defaultFormat.format(disc).replace("$","");

                String[] discountSplit = discount.split("[.]");
                String realDiscount = discountSplit[0].replace(",", ".");

                discountTextView.setText("- "+ event.getCurrency() + " " + realDiscount);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop is called only when the manager was started.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    /**
     * Adds a row with the event name under a fixed "Activity Title" label.
     */
    private void addActivityTitle(Event event) {
        View layout = View.inflate(getActivity(), R.layout.view_ticket_information, null);
        summaryLayout.addView(layout);

        TextView informationTitle = (TextView) layout.findViewById(R.id.information_title_textView);
        TextView informationDescription = (TextView) layout.findViewById(R.id.information_description_textView);

        informationTitle.setText("Activity Title");
        informationDescription.setText(event.getName());
    }

    /**
     * The merchant name is set only when it is non-empty. The whole merchant block is visible only
     * when a merchant exists and isShowing returns true; otherwise it is GONE.
     */
    private void addActivityMerchan(Event event) {
        View layout = View.inflate(getActivity(), R.layout.view_merchan_ticket, null);
        summaryLayout.addView(layout);

        LinearLayout layoutMerchan = (LinearLayout) layout.findViewById(R.id.layout_merchan);

        TextView merchanTitle = (TextView) layout.findViewById(R.id.merchan_header_textView);
        TextView merchanDescription = (TextView) layout.findViewById(R.id.merchan_description_textView);

        merchanTitle.setText("Merchant");
        if (event.getMerchant() != null)
            if (!TextUtils.isEmpty(event.getMerchant().getMerchantName()))
                merchanDescription.setText(event.getMerchant().getMerchantName());

        if (event.getMerchant() != null) {
            if (event.getMerchant().isShowing()) {
                layoutMerchan.setVisibility(View.VISIBLE);
            } else {
                layoutMerchan.setVisibility(View.GONE);
            }
        } else {
            layoutMerchan.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one formatted date when start and end fall on the same day of the year, and a "start -
     * end" range otherwise. The English day and month names come from Locale.US.
     */
    private void addActivitySchedule(Schedule schedule) {
        View layout = View.inflate(getActivity(), R.layout.view_ticket_information, null);
        summaryLayout.addView(layout);

        TextView informationTitle = (TextView) layout.findViewById(R.id.information_title_textView);
        TextView informationDescription = (TextView) layout.findViewById(R.id.information_description_textView);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(schedule.getStartDate());
        int starDate = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(schedule.getEndDate());
        int endDate = calendar.get(Calendar.DAY_OF_YEAR);

        informationTitle.setText("Date");

        SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US);
        if (starDate == endDate) {
            informationDescription.setText(df.format(schedule.getStartDate()));
        } else {
            informationDescription.setText(df.format(schedule.getStartDate()) + " - " + df.format(schedule.getEndDate()));
        }
    }

    /**
     * getDueDay is treated as a number of seconds and turned into the largest whole unit that is
     * at least 1 (days, then hours, otherwise minutes).
     */
    private void addActivityNoSchedule() {
        View layout = View.inflate(getActivity(), R.layout.view_ticket_information, null);
        summaryLayout.addView(layout);

        TextView informationTitle = (TextView) layout.findViewById(R.id.information_title_textView);
        TextView informationDescription = (TextView) layout.findViewById(R.id.information_description_textView);

        informationTitle.setText("Date");

        // The 1000L literal makes the multiplication long arithmetic, so large second counts do
        // not overflow int.
        long timeDueDay = event.getDueDay() * 1000L;
        DateTime currentDateTime = DateTime.now();
        DateTime lastDateTime = currentDateTime.plus(timeDueDay);

        // Whole units between now and now plus the duration. For example, 172800 seconds gives 2
        // days; 7200 gives 0 days and 2 hours; 1800 gives 0 hours and 30 minutes.
        int days = Days.daysBetween(currentDateTime, lastDateTime).getDays();
        int hour = Hours.hoursBetween(currentDateTime, lastDateTime).getHours();
        int minute = Minutes.minutesBetween(currentDateTime, lastDateTime).getMinutes();

        if (days > 0) {
            informationDescription.setText("Valid for " + days + " day(s) after purchase");
        } else if (hour > 0) {
            informationDescription.setText("Valid for " + hour + " hour(s) after purchase");
        } else {
            informationDescription.setText("Valid for " + minute + " minute(s) after purchase");
        }
    }

    /**
     * Both arguments must be integer strings, because Integer.parseInt throws
     * NumberFormatException otherwise. Each hour is reformatted by GAHelper.changeHourSetting
     * before being joined with " - ".
     */
    private void addActivityTime(String start, String end) {
        View layout = View.inflate(getActivity(), R.layout.view_ticket_info_time, null);
        summaryLayout.addView(layout);

        TextView timeTitle = (TextView) layout.findViewById(R.id.time_title_textView);
        TextView timeDescription = (TextView) layout.findViewById(R.id.time_description_textView);

        timeTitle.setText("Time");
        timeDescription.setText(GAHelper.changeHourSetting(Integer.parseInt(start)) + " - " + GAHelper.changeHourSetting(Integer.parseInt(end)));
    }

    private void addLocationHeader() {
        View layout = View.inflate(getActivity(), R.layout.view_location_ticket_header, null);
        summaryLayout.addView(layout);
    }

    /**
     * Shows the address when it is non-empty. Otherwise it shows "City, Province", but only when
     * both names are present, and "-" in every other case. A null event leaves the layout's
     * default text.
     */
    private void addLocation(Event event) {
        View layout = View.inflate(getActivity(), R.layout.view_location_ticket, null);
        summaryLayout.addView(layout);

        TextView locationTextView = (TextView) layout.findViewById(R.id.location_textView);

        if (event != null) {
            if (event.getLocation() != null && !TextUtils.isEmpty(event.getLocation().getAddress())) {
                locationTextView.setText(event.getLocation().getAddress());
            } else if (event.getLocation() != null && event.getLocation().getCity() != null && !TextUtils.isEmpty(event.getLocation().getCity().getName()) && event.getLocation().getProvince() != null && !TextUtils.isEmpty(event.getLocation().getProvince().getName())) {
                locationTextView.setText(event.getLocation().getCity().getName() + ", " + event.getLocation().getProvince().getName());
            } else {
                locationTextView.setText("-");
            }
        }

    }

    private void addParticipantsHeader() {
        View layout = View.inflate(getActivity(), R.layout.view_participants_ticket_header, null);
        summaryLayout.addView(layout);
    }

    /**
     * Shows the ticket type with the ordered count and unit price. For example, 2 tickets at 75000
     * read "2 X 75.000", and a special price of 0 reads "2 X Free".
     */
    private void addTicketType(int indexTicket) {
        View layout = View.inflate(getActivity(), R.layout.view_participants_ticket_type, null);
        summaryLayout.addView(layout);

        TextView ticketTypeTextView = (TextView) layout.findViewById(R.id.ticket_type_textView);
        TextView totalTextView = (TextView) layout.findViewById(R.id.total_textView);

        ticketTypeTextView.setText(tickets.getList().get(indexTicket).getTicketType());
        if (tickets.getList().get(indexTicket).getSpecialPrice() == 0) {
            totalTextView.setText(String.valueOf(tickets.getList().get(indexTicket).getOrderedTicket()) + " X Free");
        } else {
            String ticketPrice = defaultFormat.format(tickets.getList().get(indexTicket).getSpecialPrice()).replace("$","");
            String[] ticketPriceSplit = ticketPrice.split("[.]");
            String realPrice = ticketPriceSplit[0].replace(",", ".");

            totalTextView.setText(String.valueOf(tickets.getList().get(indexTicket).getOrderedTicket()) + " X " + realPrice);
        }
    }

    /**
     * The middle row holds the subtotal and the voucher field, and assigns voucher for
     * initVoucherControl and onResume.
     */
    private void addTicketMiddle(double subTotal) {
        middleTicketLayout = View.inflate(getActivity(), R.layout.view_middle_ticket, null);
        summaryLayout.addView(middleTicketLayout);

        TextView subTotalTextView = (TextView) middleTicketLayout.findViewById(R.id.sub_total_textView);
        voucher = (EditText) middleTicketLayout.findViewById(R.id.voucher);
        // A zero subtotal hides the voucher field, so no code can be sent for a free order.
        if (subTotal == 0) {
            subTotalTextView.setText("Free");
            voucher.setVisibility(View.GONE);
        } else {
            String subTotalString = defaultFormat.format(subTotal).replace("$","");
            String[] subTotalSplit = subTotalString.split("[.]");
            String realSubTotal = subTotalSplit[0].replace(",", ".");

            subTotalTextView.setText(event.getCurrency() + " " + realSubTotal);
        }
    }

    /**
     * Adds one extra charge line (title and amount) to additionalContainer. That container must
     * already be assigned, which addTicketBottom does before it calls this.
     */
    private void addAdditionalList(String title, double values) {

        View additionalView = View.inflate(getActivity(), R.layout.view_additional, null);

        GAGothamRoundedBoldTextView titleAdditionalTextView = (GAGothamRoundedBoldTextView) additionalView.findViewById(R.id.title_additional_textView);
        GAGothamRoundedBoldTextView additionalValueTextView = (GAGothamRoundedBoldTextView) additionalView.findViewById(R.id.value_additional_textView);

        String valueAdditional = defaultFormat.format(values).replace("$", "");
        String[] subValueAdditional = valueAdditional.split("[.]");
        String realValueAdditional = subValueAdditional[0].replace(",", ".");

        additionalValueTextView.setText(event.getCurrency() + "  " + realValueAdditional);
        titleAdditionalTextView.setText(title);

        additionalContainer.addView(additionalView);
    }

    /**
     * The bottom row holds the final total, the hidden discount line and the container for extra
     * charges. Its views are kept in fields for later updates.
     */
    private void addTicketBottom(double total) {
        bottomTicketLayout = View.inflate(getActivity(), R.layout.view_bottom_ticket, null);
        summaryLayout.addView(bottomTicketLayout);

        finalTotalTextView = (TextView) bottomTicketLayout.findViewById(R.id.total_textView);
        additionalContainer = (LinearLayout) bottomTicketLayout.findViewById(R.id.additional_container);
        discountLayout = (RelativeLayout) bottomTicketLayout.findViewById(R.id.discount_layout);
        discountTextView = (TextView) bottomTicketLayout.findViewById(R.id.discount_textView);

        // A total of zero or below shows "Free" instead of an amount.
        if (total == 0 || total < 0) {
            finalTotalTextView.setText("Free");
        } else {
            String totalString = defaultFormat.format(total).replace("$","");
            String[] totalSplit = totalString.split("[.]");
            String realTotal = totalSplit[0].replace(",", ".");

            finalTotalTextView.setText(event.getCurrency() + " " + realTotal);
        }

        // Extra charge lines are added only when the additional list exists and is non-empty, one
        // line per entry in list order.
        if(cart.getAdditional() != null) {
            if (cart.getAdditional().getList() != null) {
                if (!cart.getAdditional().getList().isEmpty()) {
                    for (int i = 0; i < cart.getAdditional().getList().size(); i++) {
                        addAdditionalList(cart.getAdditional().getList().get(i).getTitle(), cart.getAdditional().getList().get(i).getValue());
                    }

                }
            }
        }
    }

    /**
     * A location from the host activity must be present before the request can be built. If there
     * is none yet, the dialog becomes cancelable and waitForLocation sends the request later.
     */
    private void onUseVoucherCode(String codeVoucher, View discountLayout, TextView discountTextView, TextView finalTotalTextView, EditText voucher) {
        OrderActivity activity = (OrderActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        if (lastBestLoc != null) {
            // If building or executing the request throws, the stack trace is only printed.
            try {
                GAUseVoucherOrderRequest req = new GAUseVoucherOrderRequest(getContext(), cartToken, codeVoucher, lastBestLoc);
                spcMgr.execute(req, onUseVoucherCodeRequest(discountLayout, discountTextView, finalTotalTextView, voucher));
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.setCancelable(true);
            waitForLocation(codeVoucher, discountLayout, discountTextView, finalTotalTextView, voucher);
        }
    }

    /**
     * Builds the callback for one voucher request. It captures the target views so that the result
     * updates the views passed in.
     */
    private RequestListener<Cart> onUseVoucherCodeRequest(final View discountLayout, final TextView discountTextView, final TextView finalTotalTextView, final EditText voucher) {
        return new RequestListener<Cart>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Both outcomes cancel the progress dialog first.
                progressDialog.cancel();
                if(spiceException != null) {
                    // A SpiceException goes to the API error handler. A null exception is reported
                    // as no connection.
                    GAHelper.handleAPIException(getContext(), spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(getContext(), getContext().getResources().getString(R.string.warn_no_connection));
                }
                // The field is cleared, so the rejected code does not stay in it.
                voucher.setText("");
            }

            @Override
            public void onRequestSuccess(Cart cart) {
                progressDialog.cancel();
                OrderActivity activity = (OrderActivity) getActivity();
                activity.setCart(cart);
                SummaryFragment.this.cart = cart;

                discountLayout.setVisibility(View.VISIBLE);
                activity.setVoucherCode(cart.getPromotions().getCode());

                // Same discount formatting as in onResume: an amount for "value" coupons,
                // otherwise a percentage of the new cart's subtotal.
                if(cart.getPromotions().getCouponType().equalsIgnoreCase("value")) {
                    String discount = defaultFormat.format(cart.getPromotions().getDiscount()).replace("$","");

                    String[] discountSplit = discount.split("[.]");
                    String realDiscount = discountSplit[0].replace(",", ".");

                    discountTextView.setText("- "+ event.getCurrency() + " " + realDiscount);
                } else {
                    int disc = (int) ((cart.getSubTotal() * cart.getPromotions().getDiscount())/100);

                    String discount = defaultFormat.format(disc).replace("$","");

                    String[] discountSplit = discount.split("[.]");
                    String realDiscount = discountSplit[0].replace(",", ".");

                    discountTextView.setText("- "+ event.getCurrency() + " " + realDiscount);
                }

                // The new total replaces the displayed one. At zero or below the pay button
                // switches to "Proceed".
                if (cart.getTotal() == 0 || cart.getTotal() < 0) {
                    finalTotalTextView.setText("Free");
                    activity.getPayButton().setText("Proceed");
                } else {
                    String totalString = defaultFormat.format(cart.getTotal()).replace("$","");

                    String[] totalSplit = totalString.split("[.]");
                    String realTotal = totalSplit[0].replace(",", ".");

                    finalTotalTextView.setText(event.getCurrency() + " " + realTotal);
                }
            }
        };
    }

    /**
     * Polls once per second until a location is available, then sends the request. The progress
     * dialog stays up in the meantime; the user cancelling it, or the fragment leaving its
     * activity, ends the polling, as does any exception.
     */
    private void waitForLocation(final String codeVoucher, final View discountLayout, final TextView discountTextView, final TextView finalTotalTextView, final EditText voucher) {
        // Each attempt logs the current time in milliseconds, so the log shows the one-second gaps
        // between attempts.
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        // delay 1 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops polling when the fragment is no longer added or the dialog is no longer
                // showing. Cancelling the dialog is therefore how the user ends the wait.
                if (!isAdded() || !progressDialog.isShowing()) return;
                try {
                    OrderActivity activity = (OrderActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    if (lastBestLoc != null) {
                        try {
                            GAUseVoucherOrderRequest req = new GAUseVoucherOrderRequest(getContext(), cartToken, codeVoucher, lastBestLoc);
                            spcMgr.execute(req, onUseVoucherCodeRequest(discountLayout, discountTextView, finalTotalTextView, voucher));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Schedules another attempt one second later instead of looping. Each call
                        // returns before the next runs, so the stack does not grow.
                        waitForLocation(codeVoucher, discountLayout, discountTextView, finalTotalTextView, voucher);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
}
