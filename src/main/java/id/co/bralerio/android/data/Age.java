package id.co.bralerio.android.data;

/**
 * Age-range option of the search filter (id sent to the server, name shown in the list).
 */
public class Age {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
