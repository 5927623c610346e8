/*
 * Binds the shared list base type to Event as its element class.
 */
package id.co.bralerio.android.data;

public class EventList extends GAAbstractList<Event> {
    @Override
    public Class<Event> getHandledClass() {
        return Event.class;
    }
}
