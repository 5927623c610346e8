package id.co.bralerio.android.data;

/**
 * Cities of one province (a page of the master list).
 */
public class CityList extends GAAbstractList<City> {
    @Override
    public Class<City> getHandledClass() {
        return City.class;
    }
}
