/*
 * Typed list of Summary, reporting Summary.class as its handled class.
 */
package id.co.bralerio.android.data;

public class SummaryList
        extends GAAbstractList<Summary> {
    @Override
    public Class<Summary> getHandledClass() {
        return Summary.class;
    }
}
