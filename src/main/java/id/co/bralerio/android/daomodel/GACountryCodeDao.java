/*
 * Maps GACountryCode objects to the GACOUNTRY_CODE table, whose five TEXT columns are keyed by a
 * string ID. Writes go through bindValues, which binds each non-null field to its 1-based
 * statement slot in column order. Reads go through readEntity, which takes columns starting at a
 * cursor offset in the same order. The key is always the entity's own id and never a SQLite row
 * id. The static createTable and dropTable methods manage the schema. Entities attached by a
 * session-built DAO receive that session.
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
 * DAO for table "GACOUNTRY_CODE".
 */
public class GACountryCodeDao extends AbstractDao<GACountryCode, String> {

    /**
     * This must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GACOUNTRY_CODE";

    /**
     * Properties of entity GACountryCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the column's position, so Id at 0 is read at offset + 0 and bound at index 1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CountryCode = new Property(1, String.class, "countryCode", false, "COUNTRY_CODE");
        public final static Property CountryName = new Property(2, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property CountryNumber = new Property(3, String.class, "countryNumber", false, "COUNTRY_NUMBER");
        public final static Property CountryImage = new Property(4, String.class, "countryImage", false, "COUNTRY_IMAGE");
    }

    /**
     * The session is kept only so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    /**
     * A DAO built this way has a null daoSession, so the entities it attaches receive a null
     * session.
     */
    public GACountryCodeDao(DaoConfig config) {
        super(config);
    }
    
    public GACountryCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "GACOUNTRY_CODE" (...,
        // so a repeated call does not fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, the bind indexes and the readEntity
        // offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"GACOUNTRY_CODE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"COUNTRY_CODE\" TEXT," + // 1: countryCode
                "\"COUNTRY_NAME\" TEXT," + // 2: countryName
                "\"COUNTRY_NUMBER\" TEXT," + // 3: countryNumber
                "\"COUNTRY_IMAGE\" TEXT);"); // 4: countryImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GACOUNTRY_CODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GACountryCode entity) {
        // The statement may be reused across entities. Clearing first stops a null field from
        // keeping the previous entity's value, because an unbound parameter is NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, so each is the Property ordinal plus one, for example
            // id at 1 and countryImage at 5.
            stmt.bindString(1, id);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(2, countryCode);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(3, countryName);
        }
 
        String countryNumber = entity.getCountryNumber();
        if (countryNumber != null) {
            stmt.bindString(4, countryNumber);
        }
 
        String countryImage = entity.getCountryImage();
        if (countryImage != null) {
            stmt.bindString(5, countryImage);
        }
    }

    /**
     * This mirrors the DatabaseStatement version for Android's SQLiteStatement, and the two must
     * keep identical bind indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GACountryCode entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(2, countryCode);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(3, countryName);
        }
 
        String countryNumber = entity.getCountryNumber();
        if (countryNumber != null) {
            stmt.bindString(4, countryNumber);
        }
 
        String countryImage = entity.getCountryImage();
        if (countryImage != null) {
            stmt.bindString(5, countryImage);
        }
    }

    @Override
    protected final void attachEntity(GACountryCode entity) {
        super.attachEntity(entity);
        // The session is set after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a cursor whose columns start later, as in a joined
        // query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GACountryCode readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id, countryCode, countryName, countryNumber,
        // countryImage.
        GACountryCode entity = new GACountryCode( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // countryCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // countryName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // countryNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // countryImage
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GACountryCode entity, int offset) {
        // This overload refills an existing object in place, field by field, with the same offsets
        // as the constructing version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCountryCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountryNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountryImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GACountryCode entity, long rowId) {
        // The text key is supplied by the entity, so the SQLite rowId from the insert is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(GACountryCode entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GACountryCode entity) {
        // An entity whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this type may be updated in place, not only inserted and deleted.
        return true;
    }

}
