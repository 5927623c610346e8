package id.co.bralerio.android.data;

/**
 * Participants of one ticket type.
 */
public class ParticipantList extends GAAbstractList<Participant> {
    @Override
    public Class<Participant> getHandledClass() {
        return Participant.class;
    }
}
