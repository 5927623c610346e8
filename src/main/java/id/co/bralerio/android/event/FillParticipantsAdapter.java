/*
 * Builds one list of rows for entering participant names: for each ticket, a header row and then
 * one name row per ordered ticket, and a single contact-details row at the end. getCount,
 * getItemViewType and getIndex all walk the tickets in the same order with the same row layout, so
 * a change to one must be made to all three. getView uses them to choose the row kind and to turn
 * a flat position into a ticket index or a seat index within that ticket. Names typed into a row
 * are written straight into the matching Participant held by that ticket. The participants list
 * filled by addParticipant and addParticipants is read only by getItem.
 */
package id.co.bralerio.android.event;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Participant;
import id.co.bralerio.android.data.Tickets;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.order.ParticipantsFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FillParticipantsAdapter extends BaseAdapter {
    /**
     * Row kinds returned by getItemViewType. They run from 0 up so each stays below
     * getViewTypeCount, which ListView needs before it hands back a recycled row of the same kind.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FILL_PARTICIPANTS = 1;
    private static final int VIEW_TYPE_CONTACT_DETAILS = 2;
    private static final int[] VIEW_TYPES = new int[]{
            VIEW_TYPE_HEADER, VIEW_TYPE_FILL_PARTICIPANTS, VIEW_TYPE_CONTACT_DETAILS
    };

    private Context context;
    private List<Tickets> tickets;
    /**
     * Created lazily on the first add; clear swaps in a new empty list rather than emptying the
     * old one.
     */
    private List<Participant> participants;
    private ParticipantsFragment.OnFragmentInteractionListener listener;
    private Fragment fragment;

    /**
     * Holds the ticket index from the most recently bound header row.
     */
    private int levelOneIndex = 0;

    public FillParticipantsAdapter(
            Context context, List<Tickets> tickets,
            ParticipantsFragment.OnFragmentInteractionListener listener, Fragment fragment
    ) {
        this.context = context;
        this.tickets = tickets;
        this.listener = listener;
        this.fragment = fragment;
    }

    public void addParticipant(Participant participant) {
        if (participants == null) {
            participants = new ArrayList<>();
        }
        participants.add(participant);
    }

    public void addParticipants(List<Participant> participants) {
        if (this.participants == null) {
            this.participants = new ArrayList<>();
        }
        this.participants.addAll(participants);
    }

    public void clear() {
        participants = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Starts at 1 for the trailing contact-details row. Example: two tickets with 2 and 1
        // ordered give 1 + (1 + 2) + (1 + 1) = 6 rows.
        int count = 1;
        if (tickets != null && !tickets.isEmpty()) {
            for (int i = 0; i < tickets.size(); ++i) {
                count += 1; // add 1 count for the header of the current tiket
                int quantity = tickets.get(i).getOrderedTicket();
                count += quantity;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return participants != null && !participants.isEmpty() ? participants.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // index counts flat positions in the same order as getCount. With ordered counts 2 and 1:
        // 0 is a header, 1 and 2 are name rows, 3 is a header, 4 is a name row.
        int index = 0;
        for (int i = 0; i < tickets.size(); ++i) {
            if (index == position) {
                return VIEW_TYPE_HEADER;
            }
            index += 1;
            int quantity = tickets.get(i).getOrderedTicket();
            for (int j = 0; j < quantity; ++j) {
                if (index == position) {
                    return VIEW_TYPE_FILL_PARTICIPANTS;
                }
                index += 1;
            }
        }

        // Only positions past every ticket's rows reach here, which is the last row counted in
        // getCount.
        return VIEW_TYPE_CONTACT_DETAILS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        int index = getIndex(position);
        View view;

        if (viewType == VIEW_TYPE_HEADER) {
            // A header's getIndex result is its ticket index; it is kept in the field as well as
            // passed on.
            levelOneIndex = index;
            view = onCreateParticipantsHeader(convertView, levelOneIndex);
        } else if (viewType == VIEW_TYPE_FILL_PARTICIPANTS) {
            // The row's own ticket index, read from its header, which sits index + 1 rows above.
            view = onCreateFillParticipants(convertView, getIndex(position - index - 1), index);
        } else {
            view = onCreateContactDetails(convertView);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    private View onCreateParticipantsHeader(View convertedView, int index) {
        final View view;
        if (convertedView == null) {
            view = View.inflate(context, R.layout.view_fill_participants_header, null);
        } else {
            view = convertedView;
        }

        TextView ticketTypeTextView = (TextView) view.findViewById(R.id.ticket_type_textView);
        ticketTypeTextView.setText(
                String.format(
                        "Fill in for %s Tickets",
                        tickets.get(index).getTicketType()
                )
        );

        return view;
    }

    private View onCreateFillParticipants(View convertedView, final int levelOneIndex, final int index) {
        final View view;
        if (convertedView == null) {
            view = View.inflate(context, R.layout.view_fill_participants_name, null);
        } else {
            view = convertedView;
        }

        final EditText participantNameEditText = (EditText) view.findViewById(R.id.participant_name_editText);
        // A recycled row still has the watcher and the text of the participant it showed before.
        participantNameEditText.removeTextChangedListener((TextWatcher) participantNameEditText.getTag());
        // The saved name is loaded before the new watcher is attached, so this setText does not
        // fire a write back into the participant. The ticket's participant list must have an entry
        // for every seat index.
        participantNameEditText.setText(tickets.get(levelOneIndex).getParticipants().get(index).getName());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GALog.d("leveloneindex " + levelOneIndex);
                GALog.d("index " + index);
                GALog.d("tickeets index" + tickets.get(levelOneIndex).toString());
                // The participant is looked up again on each edit, using the ticket and seat
                // indices captured when the row was bound.
                Participant participant = tickets.get(levelOneIndex).getParticipants().get(index);
                participant.setName(String.valueOf(participantNameEditText.getText()));
            }
        };
        participantNameEditText.addTextChangedListener(watcher);
        participantNameEditText.setTag(watcher);

        return view;
    }

    private View onCreateContactDetails(View convertedView) {
        final View view;
        if (convertedView == null) {
            view = View.inflate(context, R.layout.view_contact_details, null);
        } else {
            view = convertedView;
        }

        EditText nameEditText = (EditText) view.findViewById(R.id.name_editText);
        EditText phoneEditText = (EditText) view.findViewById(R.id.phone_number_editText);
        EditText emailEditText = (EditText) view.findViewById(R.id.email_address_editText);

        return view;
    }

    /**
     * Returns the ticket index i for a header position and the seat index j within its ticket for
     * a name row. Example with ordered counts 2 and 1: position 3 gives 1 (second ticket's
     * header), and position 4 gives 0 (first seat of that ticket).
     */
    private int getIndex(int position) {
        int index = 0;
        for (int i = 0; i < tickets.size(); ++i) {
            if (index == position) {
                return i;
            }
            index += 1;
            int quantity = tickets.get(i).getOrderedTicket();
            for (int j = 0; j < quantity; ++j) {
                if (index == position) {
                    return j;
                }
                index += 1;
            }
        }

        // Reached only for the contact-details row, which uses no index.
        return 0;
    }
}
