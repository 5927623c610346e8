/*
 * Binds the shared list base type to Location as its element class.
 */
package id.co.bralerio.android.data;

public class LocationList extends GAAbstractList<Location> {
    @Override
    public Class<Location> getHandledClass() {
        return Location.class;
    }
}
