/*
 * Holds a ticket type id and the participant drafts for it, built either by parse or by
 * setParticipants. setParticipants copies a full participant list down to names only. toString
 * writes only the keys that have content.
 */
package id.co.bralerio.android.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDraft
        implements Parseable {

    private static final String KEY_TICKET_TYPE_ID = "ticket_type_id";
    private static final String KEY_PARTICIPANT = "participant";

    private String ticketTypeId;
    private ParticipantDraftList participants;

    public String getTicketTypeId() {
        return ticketTypeId;
    }

    public void setTicketTypeId(String ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    public ParticipantDraftList getParticipants() {
        return participants;
    }

    public void setParticipants(ParticipantList participants) {
        // A null or empty list leaves the current drafts untouched rather than clearing them.
        if (participants != null && participants.getList() != null && !participants.getList().isEmpty()) {
            this.participants = new ParticipantDraftList();
            List<ParticipanDraft> drafts = new ArrayList<>();
            for (Participant p : participants.getList()) {
                // Only the name is carried over; no other participant field is copied.
                ParticipanDraft d = new ParticipanDraft();
                d.setName(p.getName());
                drafts.add(d);
            }
            this.participants.setList(drafts);
        }
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_TICKET_TYPE_ID)) {
                    setTicketTypeId(obj.getString(KEY_TICKET_TYPE_ID));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (!obj.isNull(KEY_PARTICIPANT)) {
                    JSONArray array = obj.getJSONArray(KEY_PARTICIPANT);
                    // An empty array keeps the previous drafts; parsing each element is left to
                    // ParticipantDraftList.
                    if (array != null && array.length() > 0) {
                        participants = new ParticipantDraftList();

                        participants.parse(array);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();

        try {
            // A null or empty id omits the key entirely, instead of writing a JSON null as Term
            // does.
            if (!TextUtils.isEmpty(getTicketTypeId())) {
                obj.put(KEY_TICKET_TYPE_ID, getTicketTypeId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Absent or empty participants also omit the key; otherwise the list serialises itself
            // through toJSONArray.
            if (getParticipants() != null && getParticipants().getList() != null && !getParticipants().getList().isEmpty()) {
                obj.put(KEY_PARTICIPANT, getParticipants().toJSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s;
        try {
            // Three-space indent; if formatting fails, the default Object string is returned.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
