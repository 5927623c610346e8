/*
 * Typed list of TicketDraft, reporting TicketDraft.class as its handled class.
 */
package id.co.bralerio.android.data;

public class TicketListDraft
        extends GAAbstractList<TicketDraft> {
    @Override
    public Class<TicketDraft> getHandledClass() {
        return TicketDraft.class;
    }
}
