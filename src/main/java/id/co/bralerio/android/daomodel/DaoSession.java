/*
 * Builds the greenDAO session that owns one DAO for each of eight entity types. The constructor
 * clones each type's shared DaoConfig from the given map and sets up its identity scope with the
 * requested type. It then builds the DAO on that config and registers it under its entity class.
 * clear empties every identity scope, and the getters hand out the same DAO instances for the
 * session's whole life.
 */
package id.co.bralerio.android.daomodel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are private copies for this session, so entity caches in their identity scopes are not
     * shared with other sessions built from the same map.
     */
    private final DaoConfig gAInterestDaoConfig;
    private final DaoConfig gACategoryDaoConfig;
    private final DaoConfig gAAroundYouDaoConfig;
    private final DaoConfig gACountryCodeDaoConfig;
    private final DaoConfig gAEventDaoConfig;
    private final DaoConfig gAProvinceDaoConfig;
    private final DaoConfig gAAddressDaoConfig;
    private final DaoConfig gACityDaoConfig;

    private final GAInterestDao gAInterestDao;
    private final GACategoryDao gACategoryDao;
    private final GAAroundYouDao gAAroundYouDao;
    private final GACountryCodeDao gACountryCodeDao;
    private final GAEventDao gAEventDao;
    private final GAProvinceDao gAProvinceDao;
    private final GAAddressDao gAAddressDao;
    private final GACityDao gACityDao;

    /**
     * daoConfigMap must hold an entry for every one of the eight DAO classes; a missing one makes
     * get(...).clone() throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning comes before initIdentityScope so the shared map's config stays untouched and
        // only this session's copy gets a scope.
        gAInterestDaoConfig = daoConfigMap.get(GAInterestDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice in this session returns the
        // same cached object; with None, nothing is cached.
        gAInterestDaoConfig.initIdentityScope(type);

        gACategoryDaoConfig = daoConfigMap.get(GACategoryDao.class).clone();
        gACategoryDaoConfig.initIdentityScope(type);

        gAAroundYouDaoConfig = daoConfigMap.get(GAAroundYouDao.class).clone();
        gAAroundYouDaoConfig.initIdentityScope(type);

        gACountryCodeDaoConfig = daoConfigMap.get(GACountryCodeDao.class).clone();
        gACountryCodeDaoConfig.initIdentityScope(type);

        gAEventDaoConfig = daoConfigMap.get(GAEventDao.class).clone();
        gAEventDaoConfig.initIdentityScope(type);

        gAProvinceDaoConfig = daoConfigMap.get(GAProvinceDao.class).clone();
        gAProvinceDaoConfig.initIdentityScope(type);

        gAAddressDaoConfig = daoConfigMap.get(GAAddressDao.class).clone();
        gAAddressDaoConfig.initIdentityScope(type);

        gACityDaoConfig = daoConfigMap.get(GACityDao.class).clone();
        gACityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope. Each one also gets this
        // session, which the DAO later hands to the entities it attaches.
        gAInterestDao = new GAInterestDao(gAInterestDaoConfig, this);
        gACategoryDao = new GACategoryDao(gACategoryDaoConfig, this);
        gAAroundYouDao = new GAAroundYouDao(gAAroundYouDaoConfig, this);
        gACountryCodeDao = new GACountryCodeDao(gACountryCodeDaoConfig, this);
        gAEventDao = new GAEventDao(gAEventDaoConfig, this);
        gAProvinceDao = new GAProvinceDao(gAProvinceDaoConfig, this);
        gAAddressDao = new GAAddressDao(gAAddressDaoConfig, this);
        gACityDao = new GACityDao(gACityDaoConfig, this);

        // Registration lets the generic AbstractDaoSession methods such as insert or load find the
        // right DAO from an entity's class.
        registerDao(GAInterest.class, gAInterestDao);
        registerDao(GACategory.class, gACategoryDao);
        registerDao(GAAroundYou.class, gAAroundYouDao);
        registerDao(GACountryCode.class, gACountryCodeDao);
        registerDao(GAEvent.class, gAEventDao);
        registerDao(GAProvince.class, gAProvinceDao);
        registerDao(GAAddress.class, gAAddressDao);
        registerDao(GACity.class, gACityDao);
    }
    
    /**
     * After clear, later loads read rows from the database again instead of returning previously
     * cached objects.
     */
    public void clear() {
        gAInterestDaoConfig.clearIdentityScope();
        gACategoryDaoConfig.clearIdentityScope();
        gAAroundYouDaoConfig.clearIdentityScope();
        gACountryCodeDaoConfig.clearIdentityScope();
        gAEventDaoConfig.clearIdentityScope();
        gAProvinceDaoConfig.clearIdentityScope();
        gAAddressDaoConfig.clearIdentityScope();
        gACityDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor and never creates a new one.
     */
    public GAInterestDao getGAInterestDao() {
        return gAInterestDao;
    }

    public GACategoryDao getGACategoryDao() {
        return gACategoryDao;
    }

    public GAAroundYouDao getGAAroundYouDao() {
        return gAAroundYouDao;
    }

    public GACountryCodeDao getGACountryCodeDao() {
        return gACountryCodeDao;
    }

    public GAEventDao getGAEventDao() {
        return gAEventDao;
    }

    public GAProvinceDao getGAProvinceDao() {
        return gAProvinceDao;
    }

    public GAAddressDao getGAAddressDao() {
        return gAAddressDao;
    }

    public GACityDao getGACityDao() {
        return gACityDao;
    }

}
