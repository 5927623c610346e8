package id.co.bralerio.android.data;

/**
 * Event categories of the master list.
 */
public class CategoryList extends GAAbstractList<Category> {
    @Override
    public Class<Category> getHandledClass() {
        return Category.class;
    }
}
