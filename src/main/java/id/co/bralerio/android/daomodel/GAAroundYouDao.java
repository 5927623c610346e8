/*
 * Maps GAAroundYou to the GAAROUND_YOU table, whose key is a text id chosen by the caller rather
 * than a generated row id. The Properties give ordinals and column names, bindValues writes fields
 * in that column order, and the readEntity methods read them back in the same order. Because the
 * key is text, an insert leaves the entity's id as it was.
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
 * DAO for table "GAAROUND_YOU".
 */
public class GAAroundYouDao extends AbstractDao<GAAroundYou, String> {

    public static final String TABLENAME = "GAAROUND_YOU";

    /**
     * Properties of entity GAAroundYou.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Text primary key named ID; it must be non-null because the column is NOT NULL.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Latitude = new Property(1, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, Double.class, "longitude", false, "LONGITUDE");
    }


    public GAAroundYouDao(DaoConfig config) {
        super(config);
    }
    
    public GAAroundYouDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAAROUND_YOU\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"LATITUDE\" REAL," + // 1: latitude
                "\"LONGITUDE\" REAL);"); // 2: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAAROUND_YOU\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GAAroundYou entity) {
        // Cleared first, so a null latitude or longitude binds NULL rather than a value left over
        // from an earlier entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id is left unbound, which the NOT NULL key rejects on insert, so callers set the
        // id before storing.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Indexes are id 1, latitude 2 and longitude 3, each one above its Property ordinal.
            stmt.bindDouble(2, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GAAroundYou entity) {
        // Mirror of the DatabaseStatement overload; the two must stay in step.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GAAroundYou readEntity(Cursor cursor, int offset) {
        // The column at offset + 1 is latitude and the one at offset + 2 is longitude; a NULL
        // column gives a null Double.
        GAAroundYou entity = new GAAroundYou( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2) // longitude
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GAAroundYou entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GAAroundYou entity, long rowId) {
        // rowId is ignored, since the key is the text id the entity already holds.
        return entity.getId();
    }
    
    @Override
    public String getKey(GAAroundYou entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GAAroundYou entity) {
        // Needs a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
