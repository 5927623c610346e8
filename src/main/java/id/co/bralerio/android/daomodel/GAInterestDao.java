/*
 * Maps GAInterest objects to and from the GAINTEREST SQLite table through greenDAO's AbstractDao,
 * keyed by the text interest id. createTable and dropTable manage the schema, the bindValues
 * overloads copy an entity into an insert or update statement, and readKey and the readEntity
 * overloads turn a cursor row back into a key or an object. All of them share one column order:
 * key, name, base colour, font colour. Properties ordinals, cursor offsets and bind indexes
 * (ordinal plus one) must stay in step with it.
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
 * DAO for table "GAINTEREST".
 */
public class GAInterestDao extends AbstractDao<GAInterest, String> {

    public static final String TABLENAME = "GAINTEREST";

    /**
     * Properties of entity GAInterest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; each ordinal is the column's
         * position in the table and in the cursor.
         */
        public final static Property InterestId = new Property(0, String.class, "interestId", true, "INTEREST_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property BaseColor = new Property(2, String.class, "baseColor", false, "BASE_COLOR");
        public final static Property FontColor = new Property(3, String.class, "fontColor", false, "FONT_COLOR");
    }


    public GAInterestDao(DaoConfig config) {
        super(config);
    }
    
    public GAInterestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAINTEREST\" (" + //
                "\"INTEREST_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: interestId
                "\"NAME\" TEXT," + // 1: name
                "\"BASE_COLOR\" TEXT," + // 2: baseColor
                "\"FONT_COLOR\" TEXT);"); // 3: fontColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAINTEREST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GAInterest entity) {
        // Clearing first resets all four parameters to NULL, so a field that is null on this
        // entity is stored as NULL rather than keeping a value bound for an earlier entity on the
        // same statement.
        stmt.clearBindings();
 
        String interestId = entity.getInterestId();
        if (interestId != null) {
            // Bind indexes start at 1: interestId goes to 1 and fontColor to 4. A null id stays
            // NULL, and an insert then breaks the NOT NULL key constraint.
            stmt.bindString(1, interestId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String baseColor = entity.getBaseColor();
        if (baseColor != null) {
            stmt.bindString(3, baseColor);
        }
 
        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(4, fontColor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GAInterest entity) {
        // Same binding as the overload above, for a plain SQLiteStatement instead of greenDAO's
        // statement wrapper.
        stmt.clearBindings();
 
        String interestId = entity.getInterestId();
        if (interestId != null) {
            stmt.bindString(1, interestId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String baseColor = entity.getBaseColor();
        if (baseColor != null) {
            stmt.bindString(3, baseColor);
        }
 
        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(4, fontColor);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, e.g. 0 for a plain query,
        // or 4 when a four-column entity comes first in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GAInterest readEntity(Cursor cursor, int offset) {
        GAInterest entity = new GAInterest( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // interestId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // baseColor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // fontColor
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GAInterest entity, int offset) {
        // Refills an existing instance with the same column layout as the constructor form above;
        // SQL NULLs become null fields.
        entity.setInterestId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBaseColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFontColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GAInterest entity, long rowId) {
        // The key is the caller's text id, not the SQLite row id, so rowId is ignored and the id
        // already on the entity is returned.
        return entity.getInterestId();
    }
    
    @Override
    public String getKey(GAInterest entity) {
        // Accepts null, unlike hasKey below, which calls a method on the entity and therefore
        // needs a non-null argument.
        if(entity != null) {
            return entity.getInterestId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GAInterest entity) {
        return entity.getInterestId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
