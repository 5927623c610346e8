package id.co.bralerio.android.data;

/**
 * Promotion codes offered to the user.
 */
public class PromotionList extends GAAbstractList<Promotion> {
    @Override
    public Class<Promotion> getHandledClass() {
        return Promotion.class;
    }
}
