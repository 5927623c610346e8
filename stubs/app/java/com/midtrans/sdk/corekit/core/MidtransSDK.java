// Stand-in for the Midtrans Android SDK (not served here). It takes no payment: Mandiri bill pay
// answers with a cancelled transaction through onFailure, and the payment UI flow only tells the
// user that no payment was made. No call ever reports a payment as made.
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.widget.Toast;

import com.midtrans.sdk.corekit.callback.TransactionCallback;
import com.midtrans.sdk.corekit.models.TransactionResponse;

public class MidtransSDK {

    private static final String NOT_PAID = "No payment was made: payment is not available in this build";
    private static MidtransSDK instance;
    private TransactionRequest transactionRequest;

    public static synchronized MidtransSDK getInstance() {
        if (instance == null) {
            instance = new MidtransSDK();
        }
        return instance;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    public void paymentUsingMandiriBillPay(String authenticationToken, String email, TransactionCallback callback) {
        callback.onFailure(new TransactionResponse("cancel", "deny"), NOT_PAID);
    }

    public void startPaymentUiFlow(Context context, PaymentMethod paymentMethod) {
        Toast.makeText(context, NOT_PAID, Toast.LENGTH_LONG).show();
    }
}
