/*
 * Binds the shared list base type to Interest as its element class.
 */
package id.co.bralerio.android.data;

public class InterestList extends GAAbstractList<Interest> {
    @Override
    public Class<Interest> getHandledClass() {
        return Interest.class;
    }
}
