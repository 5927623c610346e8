/*
 * Collects one participant name per ordered ticket plus a contact name, phone and email, then
 * hands the completed order back to the host activity. newInstance stores the event, schedule,
 * tickets and optional cart return as JSON text in the arguments. onCreate gives each model an
 * empty default and loads any stored contact, and onViewCreated parses the arguments into those
 * models. It then builds a header and name fields per ticket type, tracked in two maps keyed by
 * that type. The host's confirm button runs validation, copies the typed names into the
 * participant lists and then into the tickets, and calls onConfirmParticipants.
 */
package id.co.bralerio.android.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.SpiceManager;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CartReturn;
import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Participant;
import id.co.bralerio.android.data.ParticipantList;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.TicketList;
import id.co.bralerio.android.data.Tickets;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.ContactStorage;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;
import id.co.bralerio.android.view.GAGothamRoundedMediumAutoCompleteTextView;
import id.co.bralerio.android.view.GAViewParticipantEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsFragment extends Fragment {
    /**
     * Argument keys: ARG_TICKET holds JSON array text, the other three hold JSON object text.
     */
    private static final String ARG_TICKET = "tickets";
    private static final String ARG_SCHEDULE = "schedule";
    private static final String ARG_EVENT = "event";
    private static final String ARG_CART_RETURN = "cart_return";

    private TicketList tickets;
    private Schedule schedule;
    private Event event;
    private Contact contact;

    /**
     * Started in onStart and stopped in onStop; no request is executed through it in this class.
     */
    protected SpiceManager spcMgr = new SpiceManager(
            GASpiceService.class);
    private ContactStorage contactStorage;
    private LoginStorage storage;
    private LinearLayout participantsLayout;
    private Button confirmButton;

    private CartReturn cartReturn;
    /**
     * Ticket type to its name fields, in the order they were added to the layout, one field per
     * ordered ticket; a later ticket with the same type replaces the earlier list here.
     */
    private HashMap<String, List<GAViewParticipantEditText>> editTextListHashMap;
    /**
     * Ticket type to the participant list of the first ticket seen with that type; later tickets
     * of the same type do not replace it.
     */
    private HashMap<String, ParticipantList> participantListHashMap;
    private OnFragmentInteractionListener mListener;
    private static final String DISPLAY_DATE = "dd MMMM yyyy hh:mm";
    private static final String EXPIRED_WORDING = "You have time to fill this form until";
    private TextView expiredDateTextView;
    public ParticipantsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ParticipantsFragment.
     */
    public static ParticipantsFragment newInstance(String event, String schedule, TicketList tickets, CartReturn cartReturn) {
        // Event and schedule arrive already as JSON text and are stored unchanged, while tickets
        // are serialised here; if that serialisation throws, ARG_TICKET is simply not written.
        ParticipantsFragment fragment = new ParticipantsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT, event);
        // Schedule and cart return are written only when non-null, which is why onViewCreated
        // checks for them before parsing.
        if (schedule != null) args.putString(ARG_SCHEDULE, schedule);
        try {
            args.putString(ARG_TICKET, tickets.toJSONArray().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cartReturn != null) args.putString(ARG_CART_RETURN, cartReturn.toString());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every model starts as an empty instance so onViewCreated can parse into it in place, and
        // a JSON failure there leaves an empty model rather than null.
        if (event == null) event = new Event();
        if (schedule == null) schedule = new Schedule();
        if (contact == null) contact = new Contact();
        if (tickets == null) tickets = new TicketList();
        if (cartReturn == null) cartReturn = new CartReturn();

        // A stored contact replaces the empty one, so addContactDetails can prefill the contact
        // fields with the details entered earlier.
        contactStorage = new ContactStorage(getActivity());
        if (contactStorage.contact != null)
            contact = contactStorage.contact;

        storage = new LoginStorage(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_participants, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // RESIZE shrinks the window above the keyboard so the lower name and contact fields can
        // still be scrolled into view; the mode is window-wide, and PaymentMethodFragment switches
        // it to PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        expiredDateTextView = ((TextView) view.findViewById(R.id.expired_date_textView));
        // Each parse failure below is only printed, leaving that model empty or as previously
        // filled, and the screen is built anyway.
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
        // containsKey matches newInstance, which writes this key only for a non-null cart return.
        if (getArguments().containsKey(ARG_CART_RETURN)) {
            String cartReturnJson = getArguments().getString(ARG_CART_RETURN);
            try {
                cartReturn.parse(new JSONObject(cartReturnJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            tickets.parse(new JSONArray(getArguments().getString(ARG_TICKET)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        participantsLayout = ((LinearLayout) view.findViewById(R.id.participants_layout));
        // Both maps are created only once per fragment instance. When the view is built again they
        // keep the earlier participant lists, which setAddedParticipant then writes back into the
        // new fields.
        if (editTextListHashMap == null) editTextListHashMap = new HashMap<String, List<GAViewParticipantEditText>>();
        if (participantListHashMap == null) participantListHashMap = new HashMap<>();
        // Headers, name fields and the contact block are all appended to this layout, so clearing
        // it stops a rebuilt view from duplicating them. The order of calls fixes the on-screen
        // order: each header, then its fields, and finally the contact block.
        participantsLayout.removeAllViews();
        for (int i = 0; i < tickets.getList().size(); i++) {

            ParticipantList participantList = new ParticipantList();
            participantList.setList(tickets.getList().get(i).getParticipants());
            if (!participantListHashMap.containsKey(tickets.getList().get(i).getTicketType())) {
                participantListHashMap.put(tickets.getList().get(i).getTicketType(), participantList);
            }

            int orderedTickets =
                    tickets.getList().get(i).getOrderedTicket();

            // The header appears only when the ticket carries a participant list, but name fields
            // are added regardless; for example an ordered count of 3 adds three fields under one
            // header.
            if (tickets.getList().get(i).getParticipants() != null) {
                addHeaderTicketType(i);
            }

            List<GAViewParticipantEditText> textList = new ArrayList<>();
            for (int j = 0; j < orderedTickets; j++) {
                textList.add(getEditText());
            }
            editTextListHashMap.put(tickets.getList().get(i).getTicketType(), textList);
        }

        // Runs after every field exists so saved names can be written into them.
        setAddedParticipant();

        addContactDetails();

    }

    /**
     * Prefills fields from saved participant names only when a type's list size equals its field
     * count. For example, 2 participants against 3 fields fills nothing for that type, and a
     * participant with an empty name leaves its field as it is.
     */
    private void setAddedParticipant() {
        for (String key : editTextListHashMap.keySet()) {
            List<GAViewParticipantEditText> editTexts = editTextListHashMap.get(key);
            ParticipantList participants = participantListHashMap.get(key);
            if (editTexts != null && !editTexts.isEmpty() && participants != null
                    && participants.getList() != null && !participants.getList().isEmpty()) {
                if (participants.getList().size() == editTexts.size()) {
                    for (int i = 0; i < editTexts.size(); i++) {
                        if (!TextUtils.isEmpty(participants.getList().get(i).getName())) {
                            editTexts.get(i).setText(participants.getList().get(i).getName());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spcMgr.start(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails the attach with a
        // RuntimeException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The confirm, pay and expiry controls belong to the host and are shared between steps. Each
     * resume therefore resets their visibility and rebinds the confirm click to this fragment's
     * validation. The cast assumes the host is OrderActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        //update button in activity

        OrderActivity activity = ((OrderActivity) getActivity());


        activity.getExpiredDateTextView().setVisibility(View.INVISIBLE);
        activity.getConfirmButton().setVisibility(View.VISIBLE);
        activity.getPayButton().setVisibility(View.GONE);
        activity.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHelper.hideKeyboard(getActivity(), view);
                checkEmptyParticipant();
            }
        });
        activity.getTitleTextView().setText("PARTICIPANTS");
        // firstTimeEdit becomes false only after a successful confirm, so on later resumes the
        // names saved into the participant lists are pushed back into the fields; on first display
        // onViewCreated already did this.
        if (!firstTimeEdit) setAddedParticipant();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }

    public void addHeaderTicketType(int index) {
        // Inflated without a parent and then appended, so the header lands after whatever was
        // added before it.
        View viewHeader = View.inflate(getActivity(), R.layout.view_fill_participants_header, null);
        participantsLayout.addView(viewHeader);
        GAGothamRoundedBoldTextView titleTextView = ((GAGothamRoundedBoldTextView) viewHeader.findViewById(R.id.ticket_type_textView));
        titleTextView.setText("Fill in for " + tickets.getList().get(index)
                .getTicketType() + " " + "Tickets");
    }

    /**
     * Creates a name field, appends it to the layout immediately and returns it so the caller can
     * keep it in editTextListHashMap.
     */
    public GAViewParticipantEditText getEditText() {
        GAViewParticipantEditText editText =
                new GAViewParticipantEditText(getActivity());
        participantsLayout.addView(editText);
        return editText;
    }

    /**
     * Set to false only in checkEmptyParticipant after every check passes.
     */
    private boolean firstTimeEdit = true;

    /**
     * Name suggestions are the logged-in user's full name followed by each child's full name.
     * Phone and email suggestions are attached only when the user has a non-empty value.
     */
    public void addContactDetails() {
        View contactView = View.inflate(getActivity(), R.layout.view_contact_details, null);
        participantsLayout.addView(contactView);
        GAGothamRoundedMediumAutoCompleteTextView nameEditText = ((GAGothamRoundedMediumAutoCompleteTextView)
                contactView.findViewById(R.id.name_editText));
        ArrayList<String> nameStrings = new ArrayList<>();
        nameStrings.add(storage.user.getFullname());
        if (storage.user.getChild() != null && !storage.user.getChild().isEmpty()) {
            for (int i = 0; i < storage.user.getChild().size(); i++) {
                nameStrings.add(storage.user.getChild().get(i).getFullname());
            }
        }
        // Copies the list into an array for the ArrayAdapter constructor used below.
        String[] recommendName = new String[nameStrings.size()];
        for (int i = 0; i < nameStrings.size(); i++) {
            recommendName[i] = nameStrings.get(i);
        }
        final ArrayAdapter<String> adapterName = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, recommendName);
        nameEditText.setAdapter(adapterName);
        adapterName.notifyDataSetChanged();
        adapterName.setNotifyOnChange(true);
        GAGothamRoundedMediumAutoCompleteTextView phoneEditText = ((GAGothamRoundedMediumAutoCompleteTextView)
                contactView.findViewById(R.id.phone_number_editText));
        if (storage.user.getPhoneNumber() != null && !TextUtils.isEmpty(storage.user.getPhoneNumber())) {
            String[] recommendPhone = {storage.user.getPhoneNumber()};
            final ArrayAdapter<String> adapterPhone = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, recommendPhone);
            phoneEditText.setAdapter(adapterPhone);
            adapterPhone.notifyDataSetChanged();
            adapterPhone.setNotifyOnChange(true);
        }
        GAGothamRoundedMediumAutoCompleteTextView emailEditText = ((GAGothamRoundedMediumAutoCompleteTextView) contactView.findViewById(R.id.email_address_editText));
        if (storage.user.getEmail() != null && !TextUtils.isEmpty(storage.user.getEmail())) {
            String[] recommendEmail = {storage.user.getEmail()};
            final ArrayAdapter<String> adapterEmail = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, recommendEmail);
            emailEditText.setAdapter(adapterEmail);
            adapterEmail.notifyDataSetChanged();
            adapterEmail.setNotifyOnChange(true);
        }
        // The three watchers write every text change straight into contact. They are attached
        // before the setText calls at the end, so the prefilled values also reach contact, and
        // validation reads contact rather than the views.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setName(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setPhoneNumber(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contact.setEmail(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each field prefers the stored contact value and otherwise falls back to the logged-in
        // user. The email and name fallbacks are set even when the user's value is empty.
        if (!TextUtils.isEmpty(contact.getEmail())) emailEditText.setText(contact.getEmail());
        else emailEditText.setText(storage.user.getEmail());

        // The phone fallback joins the country number and phone number as strings; for example "1"
        // and "555" give "1555".
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) phoneEditText.setText(contact.getPhoneNumber());
        else if (!TextUtils.isEmpty(storage.user.getPhoneNumber()))
            phoneEditText.setText(storage.user.getCountryCode().getCountryNumber() + storage.user.getPhoneNumber());

        if (!TextUtils.isEmpty(contact.getName())) nameEditText.setText(contact.getName());
        else nameEditText.setText(storage.user.getFullname());

    }

    /**
     * Validation order is all participant names first, then contact completeness, then email
     * format; the first failure shows its message and nothing else happens. Every field of every
     * ticket type must hold non-whitespace text, because the trim check treats "  " as empty.
     */
    public void checkEmptyParticipant() {
        boolean allNamesFilled = true;
        for (String key : editTextListHashMap.keySet()) {
            List<GAViewParticipantEditText> editTexts = editTextListHashMap.get(key);
            if (editTexts != null && !editTexts.isEmpty()) {

                for (GAViewParticipantEditText editText : editTexts) {
                    if (editText != null) {
                        if (TextUtils.isEmpty(editText.getText()))
                            allNamesFilled = false;

                        if (editText.getText().toString().trim().length() == 0)
                            allNamesFilled = false;
                    }
                }

            }
        }

        if (!allNamesFilled) {
            GAHelper.handleErrorMessage(getActivity(),
                    getActivity().getResources().getString(R.string.warn_participants_empty));
        } else {
            if (!isContactFilled()) {
                GAHelper.handleErrorMessage(getActivity(),
                        getActivity().getResources().getString(R.string.warn_contact_empty));
            } else if (!isEmailValid(contact.getEmail())) {
                GAHelper.handleErrorMessage(getActivity(),
                        getActivity().getResources().getString(R.string.warn_wrong_email));

            } else {
                // On success the steps must run in this order: typed names go into the participant
                // lists, then those lists go into the tickets, and only then does the host receive
                // the tickets.
                firstTimeEdit = false;
                onMoveTextParticipants();

                onMoveParticipants();
                mListener.onConfirmParticipants(event, schedule, tickets, contact);
            }
        }
    }

    /**
     * Copies field text into the participant list for each type, index by index, only when both
     * have the same size; otherwise that type keeps its previous names.
     */
    private void onMoveTextParticipants() {
        for (String key : editTextListHashMap.keySet()) {
            List<GAViewParticipantEditText> editTexts = editTextListHashMap.get(key);
            ParticipantList participants = participantListHashMap.get(key);
            if (editTexts != null && !editTexts.isEmpty() && participants != null
                    && participants.getList() != null && !participants.getList().isEmpty()) {
                if (participants.getList().size() == editTexts.size()) {
                    for (int i = 0; i < participants.getList().size(); i++) {
                        participants.getList().get(i).setName(editTexts.get(i).getText().toString());
                    }
                }
            }
        }
    }
    /**
     * Gives each ticket the list stored for its type, so tickets sharing a type end up holding the
     * same list object.
     */
    private void onMoveParticipants() {
        for(int i=0;i< tickets.getList().size();i++) {
            String ticketType = tickets.getList().get(i).getTicketType();
            tickets.getList().get(i).setParticipants(participantListHashMap.get(ticketType).getList());
        }
    }


    /**
     * Uses the non-short-circuit | so all three fields are checked; the result is false if any of
     * name, phone or email is empty.
     */
    public boolean isContactFilled() {
        return !(
                TextUtils.isEmpty(contact.getName()) |
                        TextUtils.isEmpty(contact.getPhoneNumber()) |
                        TextUtils.isEmpty(contact.getEmail())
        );
    }

    /**
     * Requires the whole string to match Android's Patterns.EMAIL_ADDRESS, not just a part of it.
     */
    boolean isEmailValid(CharSequence email) {
        // Reached only after isContactFilled confirmed a non-empty email, so the matcher never
        // receives null here.
        return (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Called once validation passes; the tickets passed back carry the participant names copied
     * from the fields.
     */
    public interface OnFragmentInteractionListener {
        void onConfirmParticipants(Event event, Schedule schedule, TicketList tickets, Contact contact);
    }
}
