// Stand-in for the Midtrans Android SDK (not served here): the order to be paid.
package com.midtrans.sdk.corekit.core;

import com.midtrans.sdk.corekit.models.CustomerDetails;
import com.midtrans.sdk.corekit.models.ItemDetails;

import java.util.ArrayList;

/**
 * Unlike the SDK's request, this stub stores only these values and exposes no getters.
 */
public class TransactionRequest {

    private final String orderId;
    private final long amount;
    private ArrayList<ItemDetails> itemDetails;
    private CustomerDetails customerDetails;

    public TransactionRequest(String orderId, long amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public void setItemDetails(ArrayList<ItemDetails> itemDetails) {
        this.itemDetails = itemDetails;
    }

    public void setCustomerDetails(CustomerDetails customerDetails) {
        this.customerDetails = customerDetails;
    }
}
