/*
 * Holds one event record and moves it between three forms: the server's JSON (parse), an indented
 * JSON string (toString), and a stored GAEvent row (copyFrom and copyTo). Nested Category, Rating,
 * Location and Merchant objects are saved in the row as their own toString text, and copyFrom
 * rebuilds them by parsing that text, so each nested type's toString and parse must stay in step.
 * Dates travel in JSON as whole seconds since the epoch: they are multiplied by 1000 into a Date
 * on the way in and divided by 1000 on the way out. Each field is read and written in its own try
 * block, so a JSONException on one field is printed and the remaining fields are still handled.
 */
package id.co.bralerio.android.data;

import android.text.TextUtils;

import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAEvent;
import id.co.bralerio.android.dev.GALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parseable, DAODataBridge<GAEvent> {
    private String id;
    private String name;
    private EventType eventType;
    private String description;
    /**
     * Kept as text exactly as received, not as a number.
     */
    private String stock;
    private int openHour;
    private int closeHour;
    /**
     * Read from JSON as a double and narrowed to float.
     */
    private float rating;
    private double startFromPrice;
    private double startFromSpecialPrice;
    private String currency;
    private Category category;
    private boolean myWishlist;
    /**
     * Null until a non-empty rating object is parsed or a stored rating text is loaded.
     */
    private Rating myRating;
    private Date createdDate;
    private Date modifiedDate;
    private Location location;
    private boolean isFeatured;
    private boolean isPromotion;
    /**
     * Null until parse sees a non-empty array. After copyFrom it can hold a fixed-size list from
     * Arrays.asList, so adding to or removing from that list throws.
     */
    private List<String> images;
    private Date startDate;
    private Date endDate;
    private Merchant merchant;
    /**
     * Held as a long, but setDueDay accepts only an int, which is widened on assignment.
     */
    private long dueDay;

    /**
     * JSON key names shared by parse and toString, so text written by toString reads back through
     * parse under the same keys.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_STOCK = "stock";
    private static final String KEY_OPEN_HOUR = "open_hour";
    private static final String KEY_CLOSE_HOUR = "close_hour";
    private static final String KEY_RATING = "rating";
    private static final String KEY_START_FROM_PRICE = "start_from_price";
    private static final String KEY_START_FROM_SPECIAL_PRICE = "start_from_special_price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_MY_WISHTLIST = "my_wishlist";
    private static final String KEY_MY_RATING = "my rating";
    private static final String KEY_CREATED_DATE = "created_date";
    private static final String KEY_MODIFIED_DATE = "modified_date";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_IS_FEATURED = "is_featured";
    private static final String KEY_IS_PROMOTION = "is_promotion";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_MERCHANT = "merchant";
    private static final String KEY_DUE_DAY = "due_day";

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

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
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

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public boolean isMyWishlist() {
        return myWishlist;
    }

    public void setMyWishlist(boolean myWishlist) {
        this.myWishlist = myWishlist;
    }

    public Rating getMyRating() {
        return myRating;
    }

    public void setMyRating(Rating myRating) {
        this.myRating = myRating;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setPromotion(boolean promotion) {
        isPromotion = promotion;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Within this class, startDate and endDate are assigned only by parse and copyFrom.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public long getDueDay() {
        return dueDay;
    }

    /**
     * Takes an int and widens it to the long field; parse feeds it the result of obj.getInt.
     */
    public void setDueDay(int dueDay) {
        this.dueDay = dueDay;
    }

    /**
     * A null obj does nothing. A key that is absent or holds JSON null is skipped, so that field
     * keeps whatever value it already had rather than being reset to a default. Calling parse on a
     * used object therefore merges the new JSON over the old state.
     */
    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            if (!obj.isNull(KEY_ID)) {
                try {
                    setId(obj.getString(KEY_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_NAME)) {
                try {
                    setName(obj.getString(KEY_NAME));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_EVENT_TYPE)) {
                try {
                    String eventTypeName = obj.getString(KEY_EVENT_TYPE);
                    // The wire value is lower case, e.g. "seasonal" becomes SEASONAL. toString and
                    // copyTo lower-case the name again, so the round trip is stable.
                    eventType = EventType.valueOf(eventTypeName.toUpperCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_DESCRIPTION)) {
                try {
                    setDescription(obj.getString(KEY_DESCRIPTION));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_STOCK)) {
                try {
                    setStock(obj.getString(KEY_STOCK));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_OPEN_HOUR)) {
                try {
                    openHour = obj.getInt(KEY_OPEN_HOUR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_CLOSE_HOUR)) {
                try {
                    closeHour = obj.getInt(KEY_CLOSE_HOUR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_RATING)) {
                try {
                    // e.g. 4.5 is read as the double 4.5 and kept exactly; digits beyond float
                    // precision are dropped.
                    setRating((float) obj.getDouble(KEY_RATING));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_START_FROM_PRICE)) {
                try {
                    startFromPrice = obj.getDouble(KEY_START_FROM_PRICE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_START_FROM_SPECIAL_PRICE)) {
                try {
                    startFromSpecialPrice = obj.getDouble(KEY_START_FROM_SPECIAL_PRICE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_CURRENCY)) {
                try {
                    setCurrency(obj.getString(KEY_CURRENCY));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_CATEGORY)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_CATEGORY);
                    // An empty {} leaves category as it was, so an empty object does not replace
                    // an existing Category with a blank one.
                    if (o != null && o.length() > 0) {
                        category = new Category();
                        category.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_MY_WISHTLIST)) {
                try {
                    setMyWishlist(obj.getBoolean(KEY_MY_WISHTLIST));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_MY_RATING)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_MY_RATING);
                    // Same rule as category: an empty object keeps the previous myRating.
                    if (o != null && o.length() > 0) {
                        myRating = new Rating();
                        myRating.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_CREATED_DATE)) {
                try {
                    // Seconds are turned into milliseconds, e.g. 1500000000 becomes 1500000000000
                    // ms. The multiply is done on a long, so the value does not wrap the way an
                    // int would.
                    createdDate = new Date(obj.getLong(KEY_CREATED_DATE) * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_MODIFIED_DATE)) {
                // modified_date may arrive either as a numeric string or as a number (seconds)
                try {
                    // Only a String or a number is converted here. A value of any other type
                    // leaves modifiedDate unchanged.
                    if (obj.get(KEY_MODIFIED_DATE) != null && obj.get(KEY_MODIFIED_DATE) instanceof String &&
                            !TextUtils.isEmpty(obj.getString(KEY_MODIFIED_DATE))) {
                        // e.g. the string "1500000000" gives the same Date as the number
                        // 1500000000 in the branch below.
                        modifiedDate = new Date(Long.parseLong(obj.getString(KEY_MODIFIED_DATE)) * 1000);
                    } else if (obj.get(KEY_MODIFIED_DATE) != null && obj.get(KEY_MODIFIED_DATE) instanceof Number &&
                            obj.get(KEY_MODIFIED_DATE) != ""){
                        modifiedDate = new Date(obj.getLong(KEY_MODIFIED_DATE) * 1000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_LOCATION)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_LOCATION);
                    // An empty location object leaves location unchanged.
                    if (o != null && o.length() > 0) {
                        location = new Location();
                        location.parse(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_IS_FEATURED)) {
                try {
                    setFeatured(obj.getBoolean(KEY_IS_FEATURED));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_IS_PROMOTION)) {
                try {
                    setPromotion(obj.getBoolean(KEY_IS_PROMOTION));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_IMAGES)) {
                try {
                    JSONArray array = obj.getJSONArray(KEY_IMAGES);
                    // An empty array leaves images as they were (null if never set). Otherwise a
                    // fresh list replaces the old one, keeping array order.
                    if (array != null && array.length() > 0) {
                        images = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            String image = array.getString(i);
                            images.add(image);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_START_DATE)) {
                try {
                    long timestamp = obj.getLong(KEY_START_DATE);
                    // Same seconds-to-milliseconds step as created_date; endDate below follows the
                    // same rule.
                    startDate = new Date(timestamp * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_END_DATE)) {
                try {
                    long timestamp = obj.getLong(KEY_END_DATE);
                    endDate = new Date(timestamp * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_MERCHANT)) {
                try {
                    JSONObject o = obj.getJSONObject(KEY_MERCHANT);
                    // Unlike category, rating and location, merchant is rebuilt even when the
                    // object is empty, so an empty {} still replaces the old Merchant.
                    merchant = new Merchant();
                    merchant.parse(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!obj.isNull(KEY_DUE_DAY)) {
                try {
                    setDueDay(obj.getInt(KEY_DUE_DAY));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a JSON object with the keys parse reads and returns it as text indented by 3 spaces.
     * copyTo stores this text for nested objects, and copyFrom parses it back. id, name,
     * event_type, description, stock, the created and modified dates, and merchant are written as
     * JSON null when unset. currency, category, my rating, location, images, start and end dates
     * are left out entirely. parse treats a missing key and a null key the same way.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            if (getId() != null)
                obj.put(KEY_ID, getId());
            else
                obj.put(KEY_ID, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getName() != null)
                obj.put(KEY_NAME, getName());
            else
                obj.put(KEY_NAME, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getEventType() != null)
                obj.put(KEY_EVENT_TYPE, getEventType().name().toLowerCase());
            else
                obj.put(KEY_EVENT_TYPE, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getDescription() != null)
                obj.put(KEY_DESCRIPTION, getDescription());
            else
                obj.put(KEY_DESCRIPTION, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getStock() != null)
                obj.put(KEY_STOCK, getStock());
            else
                obj.put(KEY_STOCK, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Primitive fields are always written; an unset value appears as 0 or false.
            obj.put(KEY_OPEN_HOUR, openHour);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_CLOSE_HOUR, closeHour);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_RATING, getRating());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_START_FROM_PRICE, startFromPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_START_FROM_SPECIAL_PRICE, startFromSpecialPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currency != null) {

            try {
                obj.put(KEY_CURRENCY, getCurrency());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (category != null) {
            try {
                // The nested text is parsed back into a JSONObject, so it is embedded as an object
                // rather than as a quoted string. If that text is not valid JSON, the key is
                // skipped.
                JSONObject o = new JSONObject(category.toString());
                obj.put(KEY_CATEGORY, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            obj.put(KEY_MY_WISHTLIST, isMyWishlist());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (myRating != null) {
            try {
                JSONObject o = new JSONObject(myRating.toString());
                obj.put(KEY_MY_RATING, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (createdDate != null)
                obj.put(KEY_CREATED_DATE, createdDate.getTime() / 1000);
            else
                obj.put(KEY_CREATED_DATE, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (modifiedDate != null)
                obj.put(KEY_MODIFIED_DATE, modifiedDate.getTime() / 1000);
            else
                obj.put(KEY_MODIFIED_DATE, JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (location != null) {
            try {
                JSONObject o = new JSONObject(location.toString());
                obj.put(KEY_LOCATION, o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            obj.put(KEY_IS_FEATURED, isFeatured());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_IS_PROMOTION, isPromotion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list is skipped, which matches parse: it ignores an empty array anyway.
        if (images != null && !images.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (String image : images) {
                    array.put(image);
                }
                obj.put(KEY_IMAGES, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (startDate != null) {
            try {
                obj.put(KEY_START_DATE, startDate.getTime() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (endDate != null) {
            try {
                obj.put(KEY_END_DATE, endDate.getTime() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (merchant != null) {
                JSONObject o = new JSONObject(merchant.toString());
                obj.put(KEY_MERCHANT, o);
            } else {
                obj.put(KEY_MERCHANT, JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put(KEY_DUE_DAY, getDueDay());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s;
        try {
            // Indent of 3 spaces per level. If formatting fails, Object's default
            // class-name-and-hash text is returned instead of JSON.
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }

    /**
     * Loads this event from a stored row. Plain fields are overwritten directly, nulls included.
     * Nested objects are rebuilt by parsing the JSON text that copyTo stored.
     */
    @Override
    public void copyFrom(GAEvent gaEvent) {
        this.id = gaEvent.getEventId();
        this.name = gaEvent.getEventName();
        try {
            String eventTypeName = gaEvent.getEventType();
            // A null stored type makes toUpperCase throw. That exception is caught here and leaves
            // eventType unchanged.
            eventType = EventType.valueOf(eventTypeName.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.description = gaEvent.getDescription();
        this.openHour = gaEvent.getOpenHour();
        this.closeHour = gaEvent.getCloseHour();
        this.rating = gaEvent.getRating();
        this.startFromPrice = gaEvent.getStartFromPrice();
        this.startFromSpecialPrice = gaEvent.getStartFromSpecialPrice();
        this.currency = gaEvent.getCurrency();
        try {
            if (gaEvent.getCategory() != null) {
                // The text is the Category.toString output written by copyTo, parsed here through
                // Category.parse.
                JSONObject objCat = new JSONObject(gaEvent.getCategory());
                Category cat = new Category();
                cat.parse(objCat);
                this.category = cat;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.myWishlist = gaEvent.getMyWishlist();
        // An absent stored rating clears myRating. An absent category, location or merchant
        // instead keeps whatever was already set.
        if (gaEvent.getMyRating() != null) {
            try {
                JSONObject objRating = new JSONObject(gaEvent.getMyRating());
                Rating myRating = new Rating();
                myRating.parse(objRating);
                this.myRating = myRating;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.myRating = null;
        }
        // The stored Date objects are assigned as they are, with no seconds conversion, because
        // copyTo stores whole Dates.
        this.createdDate = gaEvent.getCreatedDate();
        this.modifiedDate = gaEvent.getModifiedDate();
        try {
            if (gaEvent.getLocation() != null) {
                JSONObject objLoc = new JSONObject(gaEvent.getLocation());
                Location loc = new Location();
                loc.parse(objLoc);
                this.location = loc;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Images were saved with List.toString(), which gives a form like "[a, b]". The
            // brackets are stripped and the text is split on the ", " between items. The resulting
            // list is fixed-size.
            this.images = Arrays.asList(gaEvent.getImages().replace("[", "").replace("]", "").split(", "));
        } catch (Exception e) {
            // If the stored images text is null, replace throws. That exception is printed and
            // images keep their previous value.
            e.printStackTrace();
        }
        this.isFeatured = gaEvent.getIsFeatured();
        this.isPromotion = gaEvent.getIsPromotion();
        this.stock = gaEvent.getStock();
        this.startDate = gaEvent.getStartDate();
        this.endDate = gaEvent.getEndDate();
        // The stored due day is assigned straight to the long field, bypassing the int-only
        // setter.
        this.dueDay = gaEvent.getDueDay();
        try {
            if (gaEvent.getMerchant() != null) {
                JSONObject objMerchant = new JSONObject(gaEvent.getMerchant());
                Merchant merchant = new Merchant();
                merchant.parse(objMerchant);
                this.merchant = merchant;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes this event into the given row for storage. Nested objects and the image list are
     * stored as their toString text, which copyFrom parses back.
     */
    @Override
    public void copyTo(GAEvent gaEvent, DaoSession session, Object... args) {
        gaEvent.setEventId(getId());
        // The province and city ids are copied only when the whole chain is non-null; otherwise
        // the row keeps the ids it already had.
        if (location != null && location.getProvince() != null && location.getProvince().getId() != null)
            gaEvent.setProvinceId(location.getProvince().getId());
        if (location != null && location.getCity() != null && location.getCity().getId() != null)
            gaEvent.setCityId(location.getCity().getId());
        gaEvent.setEventName(getName());
        if (getEventType() != null) {
            GALog.e("EVENT TYPE NAME : " + getEventType().name().toLowerCase());
            gaEvent.setEventType(getEventType().name().toLowerCase());
        }
        gaEvent.setDescription(getDescription());
        gaEvent.setOpenHour(getOpenHour());
        gaEvent.setCloseHour(getCloseHour());
        gaEvent.setRating(getRating());
        gaEvent.setStartFromPrice(getStartFromPrice());
        gaEvent.setStartFromSpecialPrice(getStartFromSpecialPrice());
        gaEvent.setCurrency(getCurrency());
        // Null nested objects, null dates and empty image lists are skipped, so the row keeps its
        // old values for them. Strings such as name, description, currency and stock are written
        // even when null.
        if (getCategory() != null)
            gaEvent.setCategory(getCategory().toString());
        gaEvent.setMyWishlist(isMyWishlist());
        if (getMyRating() != null)
            gaEvent.setMyRating(getMyRating().toString());
        if (getCreatedDate() != null)
            gaEvent.setCreatedDate(getCreatedDate());
        if (getModifiedDate() != null)
            gaEvent.setModifiedDate(getModifiedDate());
        if (getLocation() != null)
            gaEvent.setLocation(getLocation().toString());
        if (getImages() != null && getImages().size() > 0)
            gaEvent.setImages(getImages().toString());
        if (getStartDate() != null)
            gaEvent.setStartDate(getStartDate());
        if (getEndDate() != null)
            gaEvent.setEndDate(getEndDate());
        gaEvent.setStock(getStock());
        gaEvent.setDueDay(getDueDay());
        gaEvent.setIsFeatured(isFeatured());
        gaEvent.setIsPromotion(isPromotion());
        if (getMerchant() != null)
            gaEvent.setMerchant(getMerchant().toString());
    }
}
