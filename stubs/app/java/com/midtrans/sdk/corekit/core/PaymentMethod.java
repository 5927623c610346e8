// Stand-in for the Midtrans Android SDK (not served here): the payment methods the app offers.
package com.midtrans.sdk.corekit.core;

public enum PaymentMethod {
    BANK_TRANSFER,
    CREDIT_CARD
}
