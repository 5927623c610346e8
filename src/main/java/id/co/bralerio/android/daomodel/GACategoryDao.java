/*
 * Maps GACategory to the GACATEGORY table, with categoryId as a text primary key supplied by the
 * caller. createTable and dropTable build or remove the table, the bindValues overloads write the
 * five string fields in column order, and the readEntity methods build or refresh objects from a
 * cursor starting at a given offset. Every field is stored as TEXT unchanged; a null field becomes
 * SQL NULL and reads back as null.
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
 * DAO for table "GACATEGORY".
 */
public class GACategoryDao extends AbstractDao<GACategory, String> {

    public static final String TABLENAME = "GACATEGORY";

    /**
     * Properties of entity GACategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key. The other four follow in column order, so ordinal n binds
         * at index n + 1 and is read at cursor offset + n.
         */
        public final static Property CategoryId = new Property(0, String.class, "categoryId", true, "CATEGORY_ID");
        public final static Property CategoryName = new Property(1, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property BgColor = new Property(2, String.class, "bgColor", false, "BG_COLOR");
        public final static Property FontColor = new Property(3, String.class, "fontColor", false, "FONT_COLOR");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
    }


    public GACategoryDao(DaoConfig config) {
        super(config);
    }
    
    public GACategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the create do nothing when the table is already there; without it a
        // second create throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GACATEGORY\" (" + //
                "\"CATEGORY_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: categoryId
                "\"CATEGORY_NAME\" TEXT," + // 1: categoryName
                "\"BG_COLOR\" TEXT," + // 2: bgColor
                "\"FONT_COLOR\" TEXT," + // 3: fontColor
                "\"ICON\" TEXT);"); // 4: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping deletes every stored category; with ifExists false a missing table makes it
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GACATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GACategory entity) {
        // Statements are reused, so clearing first makes every skipped null field bind as NULL
        // instead of an older value.
        stmt.clearBindings();
 
        String categoryId = entity.getCategoryId();
        // A null categoryId leaves index 1 unbound, and the NOT NULL key rejects the row.
        if (categoryId != null) {
            stmt.bindString(1, categoryId);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(2, categoryName);
        }
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            // Colors and the icon are passed through as plain strings; nothing here parses them.
            stmt.bindString(3, bgColor);
        }
 
        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(4, fontColor);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GACategory entity) {
        // Same steps as the DatabaseStatement overload, for a raw SQLiteStatement; change both
        // together.
        stmt.clearBindings();
 
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(1, categoryId);
        }
 
        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(2, categoryName);
        }
 
        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(3, bgColor);
        }
 
        String fontColor = entity.getFontColor();
        if (fontColor != null) {
            stmt.bindString(4, fontColor);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GACategory readEntity(Cursor cursor, int offset) {
        // For example, with offset 0 the font color is read from column 3 and the icon from column
        // 4.
        GACategory entity = new GACategory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // categoryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categoryName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bgColor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fontColor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // icon
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GACategory entity, int offset) {
        // Overwrites every field of the given object, including the key.
        entity.setCategoryId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategoryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBgColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFontColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GACategory entity, long rowId) {
        // rowId is unused because the text key is already in the entity.
        return entity.getCategoryId();
    }
    
    @Override
    public String getKey(GACategory entity) {
        if(entity != null) {
            return entity.getCategoryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GACategory entity) {
        // Expects a non-null entity; only a null categoryId counts as having no key.
        return entity.getCategoryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update and refresh stored categories.
        return true;
    }

}
