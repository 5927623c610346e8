/*
 * Maps GAProvince objects to and from the GAPROVINCE SQLite table through greenDAO's AbstractDao,
 * using the text province id as key. The schema methods create or drop the table, bindValues
 * writes entity fields into a statement, and readKey and readEntity read them back from a cursor.
 * All of them share one column order: id, country id, name.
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
 * DAO for table "GAPROVINCE".
 */
public class GAProvinceDao extends AbstractDao<GAProvince, String> {

    public static final String TABLENAME = "GAPROVINCE";

    /**
     * Properties of entity GAProvince.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; ordinals follow the CREATE TABLE
         * column order.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CountryId = new Property(1, String.class, "countryId", false, "COUNTRY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }


    public GAProvinceDao(DaoConfig config) {
        super(config);
    }
    
    public GAProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so running it against an existing schema does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAPROVINCE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"COUNTRY_ID\" TEXT," + // 1: countryId
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAPROVINCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GAProvince entity) {
        // Resets every parameter to NULL first, so null fields are stored as NULL instead of
        // keeping the previous entity's bound values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1: id is 1, countryId 2, name 3. A null id is left NULL and
            // fails the NOT NULL key on insert.
            stmt.bindString(1, id);
        }
 
        String countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindString(2, countryId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GAProvince entity) {
        // Same binding as above, for a plain SQLiteStatement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindString(2, countryId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, e.g. 0 for a plain query; the
        // key is the first of its three columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GAProvince readEntity(Cursor cursor, int offset) {
        GAProvince entity = new GAProvince( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // countryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GAProvince entity, int offset) {
        // Refills an existing instance in place, column for column with the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCountryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GAProvince entity, long rowId) {
        // The key is a text id supplied by the caller, so the SQLite rowId is ignored and the
        // existing id is returned.
        return entity.getId();
    }
    
    @Override
    public String getKey(GAProvince entity) {
        // Accepts a null entity; hasKey below does not, since it calls getId directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GAProvince entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
