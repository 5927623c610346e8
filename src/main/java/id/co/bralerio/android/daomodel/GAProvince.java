package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GAPROVINCE".
 * Row of the province master list, tied to its country (see data.Province).
 */
public class GAProvince {

    private String id;
    private String countryId;
    private String name;

    public GAProvince() {
    }

    public GAProvince(String id, String countryId, String name) {
        this.id = id;
        this.countryId = countryId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
