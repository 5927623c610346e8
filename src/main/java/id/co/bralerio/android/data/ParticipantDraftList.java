package id.co.bralerio.android.data;

/**
 * Participant drafts of one ticket draft.
 */
public class ParticipantDraftList extends GAAbstractList<ParticipanDraft> {
    @Override
    public Class<ParticipanDraft> getHandledClass() {
        return ParticipanDraft.class;
    }
}
