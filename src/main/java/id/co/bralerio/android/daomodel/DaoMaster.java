/*
 * Ties the schema's eight entity DAOs together. The static create and drop methods build or remove
 * every table, the constructor registers each DAO class so its configuration lands in
 * daoConfigMap, and newSession hands that map to a DaoSession. OpenHelper creates the tables when
 * the database file is new, and DevOpenHelper's upgrade drops and rebuilds them. A new entity has
 * to be added to createAllTables, dropAllTables and the constructor, or its table or DAO is
 * missing.
 */
package id.co.bralerio.android.daomodel;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Knows the eight DAOs of the schema, creates or drops their tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to AbstractDaoMaster. Raising it triggers onUpgrade,
     * which in DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        GAInterestDao.createTable(db, ifNotExists);
        GACategoryDao.createTable(db, ifNotExists);
        GAAroundYouDao.createTable(db, ifNotExists);
        GACountryCodeDao.createTable(db, ifNotExists);
        GAEventDao.createTable(db, ifNotExists);
        GAProvinceDao.createTable(db, ifNotExists);
        GAAddressDao.createTable(db, ifNotExists);
        GACityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GAInterestDao.dropTable(db, ifExists);
        GACategoryDao.dropTable(db, ifExists);
        GAAroundYouDao.dropTable(db, ifExists);
        GACountryCodeDao.dropTable(db, ifExists);
        GAEventDao.dropTable(db, ifExists);
        GAProvinceDao.dropTable(db, ifExists);
        GAAddressDao.dropTable(db, ifExists);
        GACityDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GAInterestDao.class);
        registerDaoClass(GACategoryDao.class);
        registerDaoClass(GAAroundYouDao.class);
        registerDaoClass(GACountryCodeDao.class);
        registerDaoClass(GAEventDao.class);
        registerDaoClass(GAProvinceDao.class);
        registerDaoClass(GAAddressDao.class);
        registerDaoClass(GACityDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope makes the session keep one object per key for the entities it
        // loads; the other overload lets the caller choose, for example None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file and creates all tables when it is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because onCreate runs only for a new file that has no tables; an
            // existing table would make CREATE TABLE fail.
            createAllTables(db, false);
        }
    }

    /** On a schema version change it drops all tables and creates them again (the data is a cache). */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing on a table the older schema never had;
            // onCreate then creates all eight again.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
