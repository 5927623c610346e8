package id.co.bralerio.android.data;

/**
 * Provinces of one country (a page of the master list).
 */
public class ProvinceList extends GAAbstractList<Province> {
    @Override
    public Class<Province> getHandledClass() {
        return Province.class;
    }
}
