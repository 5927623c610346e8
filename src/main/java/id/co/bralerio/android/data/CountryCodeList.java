package id.co.bralerio.android.data;

/**
 * Countries of the master list (one page).
 */
public class CountryCodeList extends GAAbstractList<CountryCode> {
    @Override
    public Class<CountryCode> getHandledClass() {
        return CountryCode.class;
    }
}
