/*
 * Holds one cached event as flat fields: identifiers, descriptive text, opening hours, rating and
 * prices, flags, dates and a due-day count, each with a plain getter and setter. Primitive fields
 * start at 0 or false and cannot be null. The String and Date fields stay null until they are set.
 * GAEventDao builds instances through the full constructor, whose 27 parameters follow the table's
 * column order, and it refills existing instances through the setters.
 */
package id.co.bralerio.android.daomodel;

/**
 * Entity mapped to table "GAEVENT".
 * Cached event (see data.Event copyTo/copyFrom); nested objects are JSON text. aroundYouId "1"
 * marks the rows of the "around you" list.
 */
public class GAEvent {

    /**
     * Primary key. It must be non-null before the entity is stored, because its column is declared
     * NOT NULL.
     */
    private String eventId;
    private String provinceId;
    private String cityId;
    /**
     * Kept as text, so the marker is the string "1", not a number.
     */
    private String aroundYouId;
    private String eventName;
    private String eventType;
    private String description;
    private String stock;
    /**
     * Not validated here: any int is stored as given, including values outside 0 to 23.
     */
    private int openHour;
    private int closeHour;
    /**
     * The DAO binds this as a double and reads it back as a float. A float widens to double
     * exactly, so the value round-trips unchanged.
     */
    private float rating;
    /**
     * Prices are kept as binary floating point, and this class does no rounding.
     */
    private double startFromPrice;
    private double startFromSpecialPrice;
    private String currency;
    private String category;
    /**
     * This and the two is-flags are stored as 1 or 0, and any non-zero value reads back as true.
     */
    private boolean myWishlist;
    /**
     * Unlike rating, this is text and may be null.
     */
    private String myRating;
    /**
     * The setter and constructor keep the Date instance they are given. Mutating that Date object
     * later changes this entity's value too.
     */
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    private String location;
    private boolean isFeatured;
    private boolean isPromotion;
    private String images;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String merchant;
    /**
     * Starts at 0 when unset and is stored in a NOT NULL column, so it never reads back as
     * missing.
     */
    private long dueDay;

    public GAEvent() {
    }

    /**
     * Arguments follow column order. Swapping two neighbouring String parameters, such as
     * provinceId and cityId, still compiles but silently stores each value in the other's field.
     */
    public GAEvent(String eventId, String provinceId, String cityId, String aroundYouId, String eventName, String eventType, String description, String stock, int openHour, int closeHour, float rating, double startFromPrice, double startFromSpecialPrice, String currency, String category, boolean myWishlist, String myRating, java.util.Date createdDate, java.util.Date modifiedDate, String location, boolean isFeatured, boolean isPromotion, String images, java.util.Date startDate, java.util.Date endDate, String merchant, long dueDay) {
        this.eventId = eventId;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.aroundYouId = aroundYouId;
        this.eventName = eventName;
        this.eventType = eventType;
        this.description = description;
        this.stock = stock;
        this.openHour = openHour;
        this.closeHour = closeHour;
        this.rating = rating;
        this.startFromPrice = startFromPrice;
        this.startFromSpecialPrice = startFromSpecialPrice;
        this.currency = currency;
        this.category = category;
        this.myWishlist = myWishlist;
        this.myRating = myRating;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.location = location;
        this.isFeatured = isFeatured;
        this.isPromotion = isPromotion;
        this.images = images;
        this.startDate = startDate;
        this.endDate = endDate;
        this.merchant = merchant;
        this.dueDay = dueDay;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getAroundYouId() {
        return aroundYouId;
    }

    public void setAroundYouId(String aroundYouId) {
        this.aroundYouId = aroundYouId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public int getOpenHour() {
        return openHour;
    }

    public void setOpenHour(int openHour) {
        this.openHour = openHour;
    }

    public int getCloseHour() {
        return closeHour;
    }

    public void setCloseHour(int closeHour) {
        this.closeHour = closeHour;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public double getStartFromPrice() {
        return startFromPrice;
    }

    public void setStartFromPrice(double startFromPrice) {
        this.startFromPrice = startFromPrice;
    }

    public double getStartFromSpecialPrice() {
        return startFromSpecialPrice;
    }

    public void setStartFromSpecialPrice(double startFromSpecialPrice) {
        this.startFromSpecialPrice = startFromSpecialPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Boolean getters use the get prefix, e.g. getIsFeatured, and GAEventDao calls them by these
     * names.
     */
    public boolean getMyWishlist() {
        return myWishlist;
    }

    public void setMyWishlist(boolean myWishlist) {
        this.myWishlist = myWishlist;
    }

    public String getMyRating() {
        return myRating;
    }

    public void setMyRating(String myRating) {
        this.myRating = myRating;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public long getDueDay() {
        return dueDay;
    }

    public void setDueDay(long dueDay) {
        this.dueDay = dueDay;
    }

}
