// Stand-in for the Midtrans Android SDK UI kit (not served here): shows the state of a Mandiri
// bill payment.
package com.midtrans.sdk.uikit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midtrans.sdk.corekit.models.TransactionResponse;

public class MandiriBillPayFragment extends Fragment {

    private static final String ARG_STATUS = "transaction_status";

    public static MandiriBillPayFragment newInstance(TransactionResponse response) {
        MandiriBillPayFragment fragment = new MandiriBillPayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATUS, response.getTransactionStatus());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows just the status text, unlike the UI kit's fragment, which lays out the bill
        // payment instructions.
        TextView textView = new TextView(getContext());
        textView.setText("Mandiri bill payment: " + getArguments().getString(ARG_STATUS));
        return textView;
    }
}
