/*
 * Maps GACity objects to rows of the GACITY table through greenDAO's AbstractDao, keyed by the
 * String id. Properties gives each field a column ordinal, and createTable lays the columns out in
 * that order. The bindValues overloads write fields to statement parameters at ordinal plus one,
 * and readKey and readEntity read them back from a cursor at a base offset plus the ordinal. These
 * four must stay in step: adding or reordering a column in one of them shifts every later value
 * into the wrong field.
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
 * DAO for table "GACITY".
 */
public class GACityDao extends AbstractDao<GACity, String> {

    public static final String TABLENAME = "GACITY";

    /**
     * Properties of entity GACity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to its offset; true marks
         * this column as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ProvinceId = new Property(1, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }


    public GACityDao(DaoConfig config) {
        super(config);
    }
    
    public GACityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GACITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PROVINCE_ID\" TEXT," + // 1: provinceId
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GACITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GACity entity) {
        // Clearing first matters because a statement can be reused. Any parameter skipped below
        // for a null field is then NULL rather than the previous entity's value. A null id leaves
        // parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement; the two
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GACity entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. For example, with offset 3 the id
        // comes from cursor column 3, and readEntity takes the name from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GACity readEntity(Cursor cursor, int offset) {
        GACity entity = new GACity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // provinceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GACity entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column resets that field to
        // null instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProvinceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GACity entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId that the insert produced is
        // ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(GACity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GACity entity) {
        // An entity counts as keyed as soon as its id is non-null, whether or not that row exists
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
