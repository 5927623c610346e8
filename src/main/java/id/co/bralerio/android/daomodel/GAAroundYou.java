package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GAAROUND_YOU".
 * Position the cached "around you" events were fetched for (one row, id "1").
 */
public class GAAroundYou {

    private String id;
    private Double latitude;
    private Double longitude;

    public GAAroundYou() {
    }

    public GAAroundYou(String id, Double latitude, Double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
