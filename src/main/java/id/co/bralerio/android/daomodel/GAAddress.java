package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GAADDRESS".
 * Cached address of the device position: province and city as JSON text, and the coordinate
 * it was resolved for (see data.Location copyTo/copyFrom).
 */
public class GAAddress {

    private Long id;
    private String province;
    private String city;
    private Double latitude;
    private Double longitude;

    public GAAddress() {
    }

    public GAAddress(Long id, String province, String city, Double latitude, Double longitude) {
        this.id = id;
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
