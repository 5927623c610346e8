package id.co.bralerio.android.data;

/**
 * Extra charge lines of a cart.
 */
public class AdditionalList extends GAAbstractList<Additional> {
    @Override
    public Class<Additional> getHandledClass() {
        return Additional.class;
    }
}
