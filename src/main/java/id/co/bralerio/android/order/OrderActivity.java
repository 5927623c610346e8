/*
 * Runs a ticket checkout screen. It reads the event, schedule, cart and ticket JSON from the
 * launching intent, counts down to the cart's expiry, and moves the user through participant,
 * payment-method and summary fragments, which call back into it. Choosing a payment method
 * rewrites the admin fee inside the cart total. Paying first asks the server for a payment token
 * and order id, which needs a device location and polls for one each second. A positive total then
 * goes to the payment SDK and a zero or negative total to a free-order request. Success returns to
 * MainActivity with the task cleared, while cart expiry or an unknown error finishes the screen.
 */
package id.co.bralerio.android.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.PaymentMethod;
import com.midtrans.sdk.corekit.core.TransactionRequest;
import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ItemDetails;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.uikit.fragments.MandiriBillPayFragment;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Additional;
import id.co.bralerio.android.data.Cart;
import id.co.bralerio.android.data.CartReturn;
import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.ParticipantList;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.TicketDraft;
import id.co.bralerio.android.data.TicketList;
import id.co.bralerio.android.data.TicketListDraft;
import id.co.bralerio.android.data.Tickets;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAGetVeritransToken;
import id.co.bralerio.android.http.GAOrderFreeRequest;
import id.co.bralerio.android.service.GAOrderNotificationService;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.ContactStorage;
import id.co.bralerio.android.storage.VeritransStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends GABasicActivity implements ParticipantsFragment.OnFragmentInteractionListener,
        SummaryFragment.OnFragmentInteractionListener,
        PaymentMethodFragment.OnFragmentInteractionListener  {
    /**
     * Intent extra keys. Each extra carries a JSON string: an object for event, schedule and cart
     * return, and an array for the ticket list.
     */
    public static final String ARG_SCHEDULE = "schedule";
    public static final String ARG_EVENT = "event";
    public static final String ARG_CART_RETURN = "cart_return";
    public static final String ARG_TICKET = "ticket";

    /**
     * Pattern for the expiry date shown under the countdown; hh is a 12-hour clock and no AM/PM
     * marker is printed.
     */
    private static final String DISPLAY_DATE = "dd MMMM yyyy hh:mm";

    private Toolbar toolbar;
    private GAGothamRoundedBoldTextView titleTextView;
    private ImageButton backButton;
    private Button confirmButton;
    private Button payButton;
    private TextView expiredDateTextView;
    /**
     * Executes the token and free-order requests. It is started in onStart and asked to stop in
     * onStop, so requests are only sent while the screen is visible.
     */
    protected SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
    /**
     * One progress dialog shared by the pay flow; the request listeners and onSubmitFreeOrder
     * dismiss or re-show whichever dialog onPay created last.
     */
    private ProgressDialog dialog;

    private Event event;
    private Schedule schedule;
    private TicketList tickets;
    private CartReturn cartReturn;
    private Contact contact;
    /**
     * Set once a bill-pay transaction succeeds; from then on the back button leaves for
     * MainActivity instead of walking back through the fragments.
     */
    private boolean onSuccessMandiriBillPayment = false;
    private TransactionResponse transactionResponse;


    /**
     * Filled from the token response; while the token and order id are non-empty, onPay skips the
     * token request. voucherCode is passed unchanged into the token request.
     */
    private String veritransToken, orderId, voucherCode;
    private CountDownTimer countDownTimer;
    private SimpleDateFormat dateformat;
    private Date date;
    /**
     * Countdown length in milliseconds, derived from the cart's expiry in seconds; it is also
     * handed to the reminder service.
     */
    private long starTime;
    /**
     * Payment method constant from PaymentMethodFragment, stored by onSelect and read again by
     * onPay.
     */
    private int selectedMethod;

    /**
     * Replaces the cart inside cartReturn, which must already exist; onCreate creates it, so this
     * is only usable after onCreate.
     */
    public void setCart(Cart cart) {
        this.cartReturn.cart = cart;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public CartReturn getCartReturn() {
        return cartReturn;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getPayButton() {
        return payButton;
    }

    public TextView getExpiredDateTextView() {
        return expiredDateTextView;
    }

    public GAGothamRoundedBoldTextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (GAGothamRoundedBoldTextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        payButton = (Button) findViewById(R.id.pay_btn);
        expiredDateTextView = (TextView) findViewById(R.id.expired_date_textView);

        Intent intent = getIntent();

        // Empty models are created first, so the parsing below and the first fragment get non-null
        // objects even when an extra is missing or malformed; JSON errors are only printed.
        if (event == null) {
            event = new Event();
        }

        if (tickets == null) {
            tickets = new TicketList();
        }

        if (schedule == null) {
            schedule = new Schedule();
        }

        if (cartReturn == null) {
            cartReturn = new CartReturn();
        }

        if (intent.hasExtra(ARG_EVENT)) {
            String eventJson = intent.getStringExtra(ARG_EVENT);
            try {
                event.parse(new JSONObject(eventJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra(ARG_SCHEDULE)) {
            String scheduleJson = intent.getStringExtra(ARG_SCHEDULE);
            try {
                schedule.parse(new JSONObject(scheduleJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra(ARG_CART_RETURN)) {
            String cartReturnJson = intent.getStringExtra(ARG_CART_RETURN);
            try {
                cartReturn.parse(new JSONObject(cartReturnJson));
                // The expiry date is in epoch seconds, so multiplying by 1000 gives the
                // milliseconds Date expects; the same conversion turns the remaining seconds into
                // the timer length.
                dateformat = new SimpleDateFormat(DISPLAY_DATE);
                date = new Date(cartReturn.expiryDate * 1000);
                starTime = cartReturn.expiry * 1000;
                // Ticks once a second over the remaining cart time and rewrites the expiry text
                // each tick.
                countDownTimer = new CountDownTimer(starTime, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // The minute count is rounded up by adding one to the truncated value:
                        // 90,000 ms left gives toMinutes 1 and shows 2, and 59,000 ms gives 0 and
                        // shows 1.
                        String timer = String.format("" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) + 1));
                        expiredDateTextView.setText("You have " + timer + " minutes to fill in this form until \n" + dateformat.format(date));
                    }

                    // When time runs out the text shows zero minutes and a popup appears; its only
                    // action finishes the screen, which drops the order in progress.
                    public void onFinish() {
                        expiredDateTextView.setText("You have 0 minutes to fill in this form until \n" + dateformat.format(date));
                        GAHelper.handlePopupMessage(OrderActivity.this, "Your limited time is over. Your transaction is canceled", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, false);
                    }
                };
                countDownTimer.start();
                // Reminds the user with a local notification before the cart expires.
                Intent reminder = new Intent(this, GAOrderNotificationService.class);
                // The service receives the notify action and the countdown length in milliseconds,
                // the same value the on-screen timer starts from.
                reminder.putExtra(GAOrderNotificationService.EXTRA_WHAT, GAOrderNotificationService.EXTRA_VALUE_NOTIFY);
                reminder.putExtra(GAOrderNotificationService.EXPIRY_PARAMS, starTime);
                startService(reminder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra(ARG_TICKET)) {
            String ticketJson = intent.getStringExtra(ARG_TICKET);
            try {
                tickets.parse(new JSONArray(ticketJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The participant step is the first fragment and goes on the back stack, so at this step
        // the stack holds one entry; onBackPressed treats that count as the point where leaving
        // cancels the booking.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.container, ParticipantsFragment.newInstance(event.toString(), schedule != null ? schedule.toString() : null, tickets, cartReturn))
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void onBackPressed() {
        // Before a completed bill payment, back navigation follows the fragment stack; after it,
        // back always closes this screen and opens MainActivity.
        if(!onSuccessMandiriBillPayment){
            int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            if (fragmentCount > 0) {
                // Only the participant fragment remains, so popping it would leave an empty
                // container; the user is asked instead, and Yes finishes the activity.
                if (fragmentCount == 1) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    dialog.dismiss();
                                    finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure want to cancel your bookings? Any changes to your bookings will be lost.").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                } else {
                    // Deeper steps pop one fragment, for example from summary back to payment
                    // method.
                    overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);
                    super.onBackPressed();
                }
            } else {
                overridePendingTransition(R.anim.slide_left, android.R.anim.fade_out);
                super.onBackPressed();
            }
        }else{
            finish();
            Toast.makeText(this, getResources().getString(R.string.transaction_success), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            // transaction_completed is true only for an accepted fraud status with status capture,
            // false for accept with pending, and left out for any other combination.
            if(transactionResponse.getFraudStatus().equals("accept")){
                if(transactionResponse.getTransactionStatus().equals("capture")) {
                    intent.putExtra("transaction_completed", true);
                }else if(transactionResponse.getTransactionStatus().equals("pending")){
                    intent.putExtra("transaction_completed", false);
                }
            }
            // The flags clear the task, so MainActivity becomes the only screen and back cannot
            // return to this checkout.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(this);
    }

    @Override
    public void onConfirmParticipants(Event event, Schedule schedule, TicketList ticketList, Contact contact) {
        Date date = new Date();
        // The current time in milliseconds is checked against the expiry in seconds times 1000; a
        // cart expiring at this exact millisecond still counts as valid.
        if (date.getTime() <= cartReturn.expiryDate * 1000) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading_goo));
            dialog.setCancelable(false);
            dialog.show();
            this.event = event;
            this.schedule = schedule;
            this.tickets = ticketList;
            this.contact = contact;
            // The contact is saved to storage as well as kept in the field, which later builds the
            // token request and the payment customer details.
            ContactStorage contactStorage = new ContactStorage(this);
            contactStorage.contact = contact;
            contactStorage.save();
            dialog.dismiss();
            titleTextView.setText("SUMMARY");
            // Despite the SUMMARY title, the next fragment is the payment method picker; the
            // summary follows from onSelect.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.container, PaymentMethodFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        } else {
            GAHelper.handlePopupMessage(this, "Cart is expired, please re-order again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spcMgr.isStarted())
            spcMgr.shouldStop();
    }

    @Override
    public void onSelect(int selected) {
        selectedMethod = selected;
        // Only additional items titled exactly "Admin Fee" are changed; if none has that title,
        // the total stays as it was.
        for (int i = 0; i < cartReturn.getCart().getAdditional().getList().size(); i++) {
            if (cartReturn.getCart().getAdditional().getList().get(i).getTitle().equals("Admin Fee")) {
                long value = 0;
                switch (selected) {
                    case PaymentMethodFragment.PAYMENT_BANK_TRANSFER:
                        // Bank transfer, and any method without its own case, uses a flat fee of
                        // 5390.
                        value = 5390;
                        break;
                    case PaymentMethodFragment.PAYMENT_CREDIT_CARD:
                        // Credit card adds 3.2% of the subtotal, truncated by longValue, to a base
                        // of 2750. A subtotal of 100000 gives 2750 + 3200 = 5950, and 12345 gives
                        // 2750 + 395 = 3145.
                        value = 2750 + Double.valueOf(cartReturn.getCart().getSubTotal() * 0.032).longValue();
                        break;
                    default:
                        value = 5390;
                        break;
                }
                // The earlier fee is swapped for this one in the total, so picking another method
                // replaces the fee instead of adding to it, and a voucher's discount stays.
                cartReturn.getCart().setTotal(cartReturn.getCart().getTotal() - cartReturn.getCart().getAdditional().getList().get(i).getValue() + value);
                // Example of the swap: a total of 105390 holding an old fee of 5390 becomes 105390
                // - 5390 + 5950 = 105950 when credit card is picked, and the stored fee becomes
                // 5950.
                cartReturn.getCart().getAdditional().getList().get(i).setValue(value);
            }
        }

        // The summary receives the same cartReturn object, so it shows the total just updated.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.container, SummaryFragment.newInstance(event.toString(), schedule.toString(), tickets, contact.toString(), cartReturn))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPay() {
        GALog.e("Cek Order : OnPay INIT");

        // Once a token and order id were obtained, a later pay tap reuses them and goes straight
        // to payment (a free total submits the free order again) without asking for a new token.
        if (!TextUtils.isEmpty(veritransToken) && !TextUtils.isEmpty(orderId) && cartReturn != null) {
            GALog.e("Cek Order : OnPay NOT empty setup " + orderId + "-" + cartReturn.toString());
            // Only a total above zero goes to the payment SDK; zero or less is handled as a free
            // order.
            if (cartReturn.cart.getTotal() > 0)
                setupTransaction(orderId, (long) cartReturn.cart.getTotal(), selectedMethod);
            else
                onSubmitFreeOrder(orderId);
        } else {
            GALog.e("Cek Order : OnPay ELSE");
            Date date = new Date();
            // The same seconds-to-milliseconds expiry check as in onConfirmParticipants; an
            // expired cart gets a popup that closes the screen instead of a token request.
            if (date.getTime() <= cartReturn.expiryDate * 1000) {
                GALog.e("Cek Order : OnPay ELSE Process");
                dialog = new ProgressDialog(OrderActivity.this);
                dialog.setMessage(getString(R.string.loading_goo));
                dialog.setCancelable(false);
                dialog.show();
                // The token request needs a location. Without one, the request is retried once a
                // second by waitForLocationVeritransToken, and the user may cancel the wait.
                final Location lastBestLoc = getLastBestLocation();
                if (lastBestLoc != null) {
                    TicketListDraft ticketListDraft = onCreateTicketListDraft();
                    try {
                        GALog.e("Cek Order : OnPay token request");
                        // The cart token, voucher, contact, ticket drafts and location all go into
                        // the request; its listener carries the chosen method so the response can
                        // start the right payment flow.
                        GAGetVeritransToken req = new GAGetVeritransToken(OrderActivity.this, cartReturn.cartToken, voucherCode, contact, ticketListDraft, lastBestLoc);
                        spcMgr.execute(req, onGetVeritransRequest(selectedMethod));
                    } catch (Exception e) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    GALog.e("Cek Order : OnPay token waiting");
                    // The dialog is made cancelable only here, so the user can end the location
                    // polling by dismissing it.
                    dialog.setCancelable(true);
                    waitForLocationVeritransToken(selectedMethod);
                }
            } else {
                GALog.e("Cek Order : OnPay ELSE Expired");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GAHelper.handlePopupMessage(this, "Cart is expired, please re-order again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
            }
        }
    }

    /**
     * Re-posts itself every 1000 ms until a location is available, while the progress dialog shown
     * by onPay stays up; cancelling that dialog or closing the screen ends the wait.
     */
    private void waitForLocationVeritransToken(final int selectedPaymentMethod) {
        // The dialog is captured once, so the cancel check below follows this wait's own dialog
        // even if the field later points to another one.
        final ProgressDialog waiting = dialog;
        new Handler().postDelayed(new Runnable() {

            public void run() {
                // Stops silently once the activity is finishing or the captured dialog was
                // cancelled or dismissed, so no request is sent afterwards.
                if (isFinishing() || !waiting.isShowing()) return;
                try {
                    final Location lastBestLoc = getLastBestLocation();
                    if (lastBestLoc != null) {
                        TicketListDraft ticketListDraft = onCreateTicketListDraft();
                        try {
                            GAGetVeritransToken req = new GAGetVeritransToken(OrderActivity.this, cartReturn.cartToken, voucherCode, contact, ticketListDraft, lastBestLoc);
                            spcMgr.execute(req, onGetVeritransRequest(selectedPaymentMethod));
                        } catch (Exception e) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // Still no location, so another check is scheduled one second later.
                        waitForLocationVeritransToken(selectedPaymentMethod);
                    }
                } catch (Exception e) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Builds the listener for the token request; failure closes the dialog and shows an error
     * dialog that finishes the screen.
     */
    private RequestListener<HashMap<String, String>> onGetVeritransRequest(final int selectedPaymentMethod) {
        return new RequestListener<HashMap<String, String>>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismiss();
                try {
                    spiceException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showUnknownErrorDialog();
            }

            @Override
            public void onRequestSuccess(HashMap<String, String> result) {
                // A null result is ignored, and each key is copied only when present, so a missing
                // key keeps the earlier field value.
                if (result != null) {
                    dialog.dismiss();
                    if (result.containsKey("token_id")) {
                        veritransToken = result.get("token_id");
                    }
                    if (result.containsKey("order_id")) {
                        orderId = result.get("order_id");
                    }
                    // This condition is true only for a total above zero. The token, order id,
                    // contact, cart and method are then saved to storage before the SDK is
                    // started.
                    if (cartReturn.cart.getTotal() != 0 && !(cartReturn.cart.getTotal() < 0)) {
                        VeritransStorage veritransStorage = new VeritransStorage(OrderActivity.this);
                        veritransStorage.veritransToken = veritransToken;
                        veritransStorage.orderId = orderId;
                        veritransStorage.contact = contact;
                        veritransStorage.cart = cartReturn.cart;
                        veritransStorage.paymentMethod = selectedPaymentMethod;
                        veritransStorage.save();
                        setupTransaction(orderId, (long) cartReturn.cart.getTotal(), selectedPaymentMethod);
                    } else {
                        onSubmitFreeOrder(orderId);

                    }
                }
            }
        };
    }

    /**
     * Needs the progress dialog created by onPay, since it shows that dialog again while the free
     * order is sent.
     */
    private void onSubmitFreeOrder(final String orderId) {
        if (lastBestLocation != null) {
            dialog.show();
            try {
                GAOrderFreeRequest req = new GAOrderFreeRequest(OrderActivity.this, orderId, lastBestLocation);
                spcMgr.execute(req, onSubmitFreeOrderRequest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a location, sending is handed to a one-second polling loop.
            waitForLocationFreeOrder(orderId);
        }
    }

    /**
     * Listener for the free-order request; the dialog is dismissed on both outcomes.
     */
    private RequestListener<Boolean> onSubmitFreeOrderRequest() {
        return new RequestListener<Boolean>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dialog.dismiss();
                // A spice exception goes to the shared API error handler; a null one is reported
                // as no connection.
                if (spiceException != null) {
                    GAHelper.handleAPIException(OrderActivity.this, spiceException, null);
                } else {
                    GAHelper.handleErrorMessage(OrderActivity.this, getResources().getString(R.string.warn_no_connection));
                }
            }

            @Override
            public void onRequestSuccess(Boolean result) {
                dialog.dismiss();
                // The server returned true: MainActivity opens with the task cleared and
                // transaction_completed true, plus the application's location string when it has a
                // non-empty one.
                if (result) {
                    Toast.makeText(OrderActivity.this, getResources().getString(R.string.transaction_success), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(OrderActivity.this, MainActivity.class);
                    GAApplication application = (GAApplication) getApplication();
                    if (application != null) {
                        if (application.getGooLocation() != null && !TextUtils.isEmpty(application.getGooLocation().toString())) {
                            intent.putExtra("location", application.getGooLocation().toString());
                        }
                    }
                    intent.putExtra("transaction_completed", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A false result shows the unknown-error dialog, whose OK closes this screen.
                    showUnknownErrorDialog();
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so its only way out is OK, which finishes the activity.
     */
    private void showUnknownErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.warn_unknown_error_order));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Polls once a second until the lastBestLocation field is set, then sends the free-order
     * request with the same listener as onSubmitFreeOrder.
     */
    private void waitForLocationFreeOrder(final String orderId) {
        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
        new Handler().postDelayed(new Runnable() {

            public void run() {
                try {
                    if (lastBestLocation != null) {
                        try {
                            GAOrderFreeRequest req = new GAOrderFreeRequest(OrderActivity.this, orderId, lastBestLocation);
                            spcMgr.execute(req, onSubmitFreeOrderRequest());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        waitForLocationFreeOrder(orderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }


    /**
     * Turns each ticket type into a draft holding its id and participants for the token request;
     * it returns null when there are no tickets or the list is empty.
     */
    private TicketListDraft onCreateTicketListDraft() {
        TicketListDraft ticketListDraft = null;
        if (tickets != null) {
            if (tickets.getList() != null && !tickets.getList().isEmpty()) {
                ticketListDraft = new TicketListDraft();
                ticketListDraft.setList(new ArrayList<TicketDraft>());
                for (Tickets t : tickets.getList()) {
                    TicketDraft ticketDraft = new TicketDraft();
                    ticketDraft.setTicketTypeId(t.getId());
                    ParticipantList participantList = new ParticipantList();
                    participantList.setList(t.getParticipants());
                    ticketDraft.setParticipants(participantList);
                    ticketListDraft.getList().add(ticketDraft);
                }
            }
        }
        return ticketListDraft;
    }

    /**
     * Maps the picked method to the SDK enum, attaches items and customer data, then starts either
     * the bill-pay call or the SDK payment screens.
     */
    private void setupTransaction(String orderId, long amount, int selectedPaymentMethod) {
        PaymentMethod paymentMethod = null;
        // Only bank transfer and credit card have cases; any other value leaves paymentMethod
        // null, which selects the bill-pay path below.
        switch (selectedPaymentMethod) {
            case PaymentMethodFragment.PAYMENT_BANK_TRANSFER:
                paymentMethod = PaymentMethod.BANK_TRANSFER;
                break;
            case PaymentMethodFragment.PAYMENT_CREDIT_CARD:
                paymentMethod = PaymentMethod.CREDIT_CARD;
                break;
        }
        //Add item details to the transaction request
        TransactionRequest transactionRequest = new TransactionRequest(orderId, amount);
        ArrayList<ItemDetails> itemDetails = new ArrayList<>();
        for (int i = 0; i < tickets.getList().size(); i++) {
            // Each item uses the special price when it is above zero and the normal price
            // otherwise, cast to int, with the ordered count as quantity.
            ItemDetails item = new ItemDetails(tickets.getList().get(i).getId(), (int) (tickets.getList().get(i).getSpecialPrice() > 0 ? tickets.getList().get(i).getSpecialPrice() : tickets.getList().get(i).getPrice()), tickets.getList().get(i).getOrderedTicket(), tickets.getList().get(i).getTicketType());
            itemDetails.add(item);
        }
        transactionRequest.setItemDetails(itemDetails);

        //Populate customer details object
        CustomerDetails customerDetails = new CustomerDetails(
                contact.getName(),
                null,
                contact.getEmail(),
                contact.getPhoneNumber());
        transactionRequest.setCustomerDetails(customerDetails);

        // The bill-pay path calls the SDK directly with the stored token and contact email, with
        // no SDK payment screen.
        if(paymentMethod==null){
            MidtransSDK.getInstance().setTransactionRequest(transactionRequest);
            MidtransSDK.getInstance().paymentUsingMandiriBillPay(veritransToken, contact.getEmail(), new TransactionCallback() {
                @Override
                public void onSuccess(final TransactionResponse transactionResponse) {
                    // On success the expiry text and both buttons are hidden and the flag changes
                    // back-button handling before the SDK's bill-pay fragment is shown.
                    getExpiredDateTextView().setVisibility(View.GONE);
                    getPayButton().setVisibility(View.GONE);
                    getConfirmButton().setVisibility(View.GONE);
                    onSuccessMandiriBillPayment = true;
                    // The response is kept so onBackPressed can read its fraud and transaction
                    // status when leaving.
                    OrderActivity.this.transactionResponse = transactionResponse;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(R.id.container, MandiriBillPayFragment.newInstance(transactionResponse))
                            .addToBackStack(null)
                            .commit();

                }

                @Override
                public void onFailure(TransactionResponse transactionResponse, String reason) {
                    // Failures and errors only show a toast; the screen stays, so the user can tap
                    // pay again.
                    Toast.makeText(OrderActivity.this, reason, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable throwable) {
                    Toast.makeText(OrderActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }else {
            //Set transaction request object to MidtransSDK to initiate transaction
            MidtransSDK.getInstance().setTransactionRequest(transactionRequest);
            // The request must be set on the SDK before its payment screens start, because they
            // read it.
            MidtransSDK.getInstance().startPaymentUiFlow(this, paymentMethod);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown goes on while the app is in the background and ends with the screen. The
        // timer only exists when a cart was passed in.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
