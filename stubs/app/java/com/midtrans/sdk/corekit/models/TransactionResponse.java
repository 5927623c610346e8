// Stand-in for the Midtrans Android SDK (not served here): the state of a payment. The stand-in
// SDK only ever makes unpaid ones.
package com.midtrans.sdk.corekit.models;

public class TransactionResponse {

    private final String transactionStatus;
    private final String fraudStatus;

    public TransactionResponse(String transactionStatus, String fraudStatus) {
        this.transactionStatus = transactionStatus;
        this.fraudStatus = fraudStatus;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getFraudStatus() {
        return fraudStatus;
    }
}
