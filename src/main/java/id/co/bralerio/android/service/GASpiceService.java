/*
 * A RoboSpice service that runs requests on one worker thread and caches their results through a
 * single persister from GAObjectPersisterFactory.
 */
package id.co.bralerio.android.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import id.co.bralerio.android.robospice.GAObjectPersisterFactory;

public class GASpiceService extends SpiceService {
    @Override
    public int getThreadCount(){
        // With one thread, queued requests run one after another and never concurrently.
        return 1;
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();

        cacheManager.addPersister(new GAObjectPersisterFactory(application));

        return cacheManager;
    }

}
