/*
 * Maps GAEvent objects to rows of the GAEVENT table through greenDAO's AbstractDao, keyed by the
 * String eventId. Properties gives each of the 27 fields an ordinal, and createTable declares the
 * columns in that order. Both bindValues overloads bind field n to parameter n plus one.
 * readEntity reads field n from cursor column offset plus n, either into a new instance through
 * the full constructor or into an existing one through its setters. Any change to the column
 * layout has to be made in Properties, createTable, both bindValues methods and both readEntity
 * methods, or values land in the wrong fields.
 */
package id.co.bralerio.android.daomodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAEVENT".
 */
public class GAEventDao extends AbstractDao<GAEvent, String> {

    /**
     * The same name is hard-coded inside the SQL of createTable and dropTable, so a rename has to
     * touch all three.
     */
    public static final String TABLENAME = "GAEVENT";

    /**
     * Properties of entity GAEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make eventId the primary key. Each ordinal is the offset
         * readEntity adds and one less than the bind index; for example, DueDay at 26 binds as
         * parameter 27.
         */
        public final static Property EventId = new Property(0, String.class, "eventId", true, "EVENT_ID");
        public final static Property ProvinceId = new Property(1, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property CityId = new Property(2, String.class, "cityId", false, "CITY_ID");
        public final static Property AroundYouId = new Property(3, String.class, "aroundYouId", false, "AROUND_YOU_ID");
        public final static Property EventName = new Property(4, String.class, "eventName", false, "EVENT_NAME");
        public final static Property EventType = new Property(5, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Stock = new Property(7, String.class, "stock", false, "STOCK");
        /**
         * Properties of primitive type (int, float, double, boolean, long) get NOT NULL columns in
         * createTable, since their fields can never hold null.
         */
        public final static Property OpenHour = new Property(8, int.class, "openHour", false, "OPEN_HOUR");
        public final static Property CloseHour = new Property(9, int.class, "closeHour", false, "CLOSE_HOUR");
        public final static Property Rating = new Property(10, float.class, "rating", false, "RATING");
        public final static Property StartFromPrice = new Property(11, double.class, "startFromPrice", false, "START_FROM_PRICE");
        public final static Property StartFromSpecialPrice = new Property(12, double.class, "startFromSpecialPrice", false, "START_FROM_SPECIAL_PRICE");
        public final static Property Currency = new Property(13, String.class, "currency", false, "CURRENCY");
        public final static Property Category = new Property(14, String.class, "category", false, "CATEGORY");
        public final static Property MyWishlist = new Property(15, boolean.class, "myWishlist", false, "MY_WISHLIST");
        public final static Property MyRating = new Property(16, String.class, "myRating", false, "MY_RATING");
        /**
         * Date properties live in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property CreatedDate = new Property(17, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ModifiedDate = new Property(18, java.util.Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property Location = new Property(19, String.class, "location", false, "LOCATION");
        public final static Property IsFeatured = new Property(20, boolean.class, "isFeatured", false, "IS_FEATURED");
        public final static Property IsPromotion = new Property(21, boolean.class, "isPromotion", false, "IS_PROMOTION");
        public final static Property Images = new Property(22, String.class, "images", false, "IMAGES");
        public final static Property StartDate = new Property(23, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(24, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Merchant = new Property(25, String.class, "merchant", false, "MERCHANT");
        public final static Property DueDay = new Property(26, long.class, "dueDay", false, "DUE_DAY");
    }


    public GAEventDao(DaoConfig config) {
        super(config);
    }
    
    public GAEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so an existing table
        // is left alone instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite has no boolean type, so the flags are INTEGER columns, while rating and prices
        // are REAL. The String and Date columns allow NULL; the primitive columns do not.
        db.execSQL("CREATE TABLE " + constraint + "\"GAEVENT\" (" + //
                "\"EVENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: eventId
                "\"PROVINCE_ID\" TEXT," + // 1: provinceId
                "\"CITY_ID\" TEXT," + // 2: cityId
                "\"AROUND_YOU_ID\" TEXT," + // 3: aroundYouId
                "\"EVENT_NAME\" TEXT," + // 4: eventName
                "\"EVENT_TYPE\" TEXT," + // 5: eventType
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"STOCK\" TEXT," + // 7: stock
                "\"OPEN_HOUR\" INTEGER NOT NULL," + // 8: openHour
                "\"CLOSE_HOUR\" INTEGER NOT NULL," + // 9: closeHour
                "\"RATING\" REAL NOT NULL," + // 10: rating
                "\"START_FROM_PRICE\" REAL NOT NULL," + // 11: startFromPrice
                "\"START_FROM_SPECIAL_PRICE\" REAL NOT NULL," + // 12: startFromSpecialPrice
                "\"CURRENCY\" TEXT," + // 13: currency
                "\"CATEGORY\" TEXT," + // 14: category
                "\"MY_WISHLIST\" INTEGER NOT NULL," + // 15: myWishlist
                "\"MY_RATING\" TEXT," + // 16: myRating
                "\"CREATED_DATE\" INTEGER," + // 17: createdDate
                "\"MODIFIED_DATE\" INTEGER," + // 18: modifiedDate
                "\"LOCATION\" TEXT," + // 19: location
                "\"IS_FEATURED\" INTEGER NOT NULL," + // 20: isFeatured
                "\"IS_PROMOTION\" INTEGER NOT NULL," + // 21: isPromotion
                "\"IMAGES\" TEXT," + // 22: images
                "\"START_DATE\" INTEGER," + // 23: startDate
                "\"END_DATE\" INTEGER," + // 24: endDate
                "\"MERCHANT\" TEXT," + // 25: merchant
                "\"DUE_DAY\" INTEGER NOT NULL);"); // 26: dueDay
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error. Otherwise SQLite raises
        // one. Either way every cached event row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAEVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GAEvent entity) {
        // Statements may be reused, so clearing first makes each parameter skipped below for a
        // null field bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            // A null eventId leaves parameter 1 NULL, and the insert then fails the NOT NULL
            // primary key constraint.
            stmt.bindString(1, eventId);
        }
 
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
 
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(3, cityId);
        }
 
        String aroundYouId = entity.getAroundYouId();
        if (aroundYouId != null) {
            stmt.bindString(4, aroundYouId);
        }
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(5, eventName);
        }
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(6, eventType);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(8, stock);
        }
        // Primitive fields are bound unconditionally, so every NOT NULL column always gets a
        // value; an unset int binds 0.
        stmt.bindLong(9, entity.getOpenHour());
        stmt.bindLong(10, entity.getCloseHour());
        // The float is widened to double exactly, e.g. 4.5f binds 4.5, and readEntity narrows it
        // back with getFloat.
        stmt.bindDouble(11, entity.getRating());
        stmt.bindDouble(12, entity.getStartFromPrice());
        stmt.bindDouble(13, entity.getStartFromSpecialPrice());
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(14, currency);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(15, category);
        }
        // A boolean becomes 1 for true and 0 for false, the encoding readEntity decodes with a
        // non-zero test.
        stmt.bindLong(16, entity.getMyWishlist() ? 1L: 0L);
 
        String myRating = entity.getMyRating();
        if (myRating != null) {
            stmt.bindString(17, myRating);
        }
 
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // getTime gives milliseconds since the epoch, e.g. a Date one second after the epoch
            // binds 1000. A null Date stays NULL.
            stmt.bindLong(18, createdDate.getTime());
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(19, modifiedDate.getTime());
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(20, location);
        }
        stmt.bindLong(21, entity.getIsFeatured() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsPromotion() ? 1L: 0L);
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(23, images);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(24, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(25, endDate.getTime());
        }
 
        String merchant = entity.getMerchant();
        if (merchant != null) {
            stmt.bindString(26, merchant);
        }
        // The last of 27 parameters, one for each column in createTable.
        stmt.bindLong(27, entity.getDueDay());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GAEvent entity) {
        // Identical bindings to the DatabaseStatement overload, against Android's SQLiteStatement;
        // keep the two in step.
        stmt.clearBindings();
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(1, eventId);
        }
 
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
 
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(3, cityId);
        }
 
        String aroundYouId = entity.getAroundYouId();
        if (aroundYouId != null) {
            stmt.bindString(4, aroundYouId);
        }
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(5, eventName);
        }
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(6, eventType);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(8, stock);
        }
        stmt.bindLong(9, entity.getOpenHour());
        stmt.bindLong(10, entity.getCloseHour());
        stmt.bindDouble(11, entity.getRating());
        stmt.bindDouble(12, entity.getStartFromPrice());
        stmt.bindDouble(13, entity.getStartFromSpecialPrice());
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(14, currency);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(15, category);
        }
        stmt.bindLong(16, entity.getMyWishlist() ? 1L: 0L);
 
        String myRating = entity.getMyRating();
        if (myRating != null) {
            stmt.bindString(17, myRating);
        }
 
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(18, createdDate.getTime());
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(19, modifiedDate.getTime());
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(20, location);
        }
        stmt.bindLong(21, entity.getIsFeatured() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsPromotion() ? 1L: 0L);
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(23, images);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(24, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(25, endDate.getTime());
        }
 
        String merchant = entity.getMerchant();
        if (merchant != null) {
            stmt.bindString(26, merchant);
        }
        stmt.bindLong(27, entity.getDueDay());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block at the given offset; a NULL there
        // yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GAEvent readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, because getString and getLong cannot
        // signal a missing value. Primitive columns are read directly since they are declared NOT
        // NULL. With offset 0, eventId comes from cursor column 0 and dueDay from column 26.
        GAEvent entity = new GAEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // provinceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cityId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // aroundYouId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // eventType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stock
            cursor.getInt(offset + 8), // openHour
            cursor.getInt(offset + 9), // closeHour
            cursor.getFloat(offset + 10), // rating
            cursor.getDouble(offset + 11), // startFromPrice
            cursor.getDouble(offset + 12), // startFromSpecialPrice
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // currency
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // category
            cursor.getShort(offset + 15) != 0, // myWishlist
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // myRating
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // createdDate
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // modifiedDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // location
            cursor.getShort(offset + 20) != 0, // isFeatured
            cursor.getShort(offset + 21) != 0, // isPromotion
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // images
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // startDate
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // endDate
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // merchant
            cursor.getLong(offset + 26) // dueDay
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GAEvent entity, int offset) {
        // Overwrites all 27 fields of the given instance in place, so a NULL column resets that
        // field to null rather than keeping its old value.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProvinceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCityId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAroundYouId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStock(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOpenHour(cursor.getInt(offset + 8));
        entity.setCloseHour(cursor.getInt(offset + 9));
        entity.setRating(cursor.getFloat(offset + 10));
        entity.setStartFromPrice(cursor.getDouble(offset + 11));
        entity.setStartFromSpecialPrice(cursor.getDouble(offset + 12));
        entity.setCurrency(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCategory(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Any non-zero stored value reads as true, e.g. 1 or 2, and only 0 reads as false.
        entity.setMyWishlist(cursor.getShort(offset + 15) != 0);
        entity.setMyRating(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // A NULL column gives a null Date; otherwise the stored milliseconds become a new Date
        // instance.
        entity.setCreatedDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setModifiedDate(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setLocation(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setIsFeatured(cursor.getShort(offset + 20) != 0);
        entity.setIsPromotion(cursor.getShort(offset + 21) != 0);
        entity.setImages(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setStartDate(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setEndDate(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setMerchant(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Read without a NULL check because the column is NOT NULL; it is the last of the 27
        // columns.
        entity.setDueDay(cursor.getLong(offset + 26));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GAEvent entity, long rowId) {
        // The key is the event's own string id, so the rowId from the insert plays no part.
        return entity.getEventId();
    }
    
    @Override
    public String getKey(GAEvent entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GAEvent entity) {
        // The entity counts as keyed once eventId is non-null, whether or not the row exists yet.
        return entity.getEventId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the DAO refresh an existing instance's fields in place after a read.
        return true;
    }

}
