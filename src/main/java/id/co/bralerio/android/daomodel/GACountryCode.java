/*
 * Holds one country row as five string fields. Once it is attached, it also keeps a link to the
 * DAO session it belongs to. __setDaoSession is the only code that sets the two transient session
 * fields. They stay null for instances built with either constructor until that call.
 */
package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GACOUNTRY_CODE".
 * Row of the country master list (see data.CountryCode).
 */
public class GACountryCode {

    private String id;
    private String countryCode;
    private String countryName;
    private String countryNumber;
    private String countryImage;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GACountryCodeDao myDao;

    public GACountryCode() {
    }

    /**
     * Fills all five data fields but leaves the session links null.
     */
    public GACountryCode(String id, String countryCode, String countryName, String countryNumber, String countryImage) {
        this.id = id;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countryImage = countryImage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. The session and the looked-up DAO are set in the same
        // call, so myDao always belongs to the current daoSession.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGACountryCodeDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public String getCountryImage() {
        return countryImage;
    }

    public void setCountryImage(String countryImage) {
        this.countryImage = countryImage;
    }

}
