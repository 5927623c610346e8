/*
 * Shows a bank transfer button and a credit card button and reports the choice to the host through
 * onSelect, passing one of the two int constants. onAttach requires the host to implement the
 * listener, and onDetach clears it. On resume the host's shared expiry label and pay and confirm
 * buttons are hidden, because this screen acts only through its own two buttons.
 */
package id.co.bralerio.android.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import id.co.bralerio.android.R;

public class PaymentMethodFragment extends Fragment {
    private Button buttonBankTransfer;
    private Button buttonCreditCard;

    /**
     * Values passed to onSelect: 1 means bank transfer, 2 means credit card.
     */
    public static final int PAYMENT_BANK_TRANSFER = 1;
    public static final int PAYMENT_CREDIT_CARD = 2;
    OnFragmentInteractionListener mListener;

    public static PaymentMethodFragment newInstance() {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_payment_method, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The soft input mode applies to the whole window and persists after this fragment, so
        // this resets the RESIZE mode that ParticipantsFragment sets.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        buttonBankTransfer = (Button) view.findViewById(R.id.button_bank_transfer);
        buttonCreditCard = (Button) view.findViewById(R.id.button_credit_card);

        buttonBankTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(PAYMENT_BANK_TRANSFER);
            }
        });

        buttonCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelect(PAYMENT_CREDIT_CARD);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    /**
     * INVISIBLE hides the host controls but keeps their layout space, unlike the GONE used for the
     * pay button in ParticipantsFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((OrderActivity)getActivity()).getExpiredDateTextView().setVisibility(View.INVISIBLE);
        ((OrderActivity)getActivity()).getPayButton().setVisibility(View.INVISIBLE);
        ((OrderActivity)getActivity()).getConfirmButton().setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener releases the reference to the detached host activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onSelect(int paymentType);
    }
}
