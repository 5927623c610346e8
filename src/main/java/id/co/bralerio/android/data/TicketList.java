/*
 * Typed list of Tickets, reporting Tickets.class as its handled class.
 */
package id.co.bralerio.android.data;

public class TicketList
        extends GAAbstractList<Tickets> {
    @Override
    public Class<Tickets> getHandledClass() {
        return Tickets.class;
    }
}
