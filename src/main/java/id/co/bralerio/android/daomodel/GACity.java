package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GACITY".
 * Row of the city master list, tied to its province (see data.City).
 */
public class GACity {

    private String id;
    private String provinceId;
    private String name;

    public GACity() {
    }

    public GACity(String id, String provinceId, String name) {
        this.id = id;
        this.provinceId = provinceId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
