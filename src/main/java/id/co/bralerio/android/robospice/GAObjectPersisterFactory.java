/*
 * Gives RoboSpice a file persister that stores each result as one Java-serialized object in the
 * file getCacheFile picks for its cache key. Saving writes the object and hands the same instance
 * back; loading reads it with readObject and casts it to the requested class. Any failure on
 * either path is wrapped in the cache exception RoboSpice expects, so callers see
 * CacheLoadingException or CacheSavingException instead of an IO or class error.
 */
package id.co.bralerio.android.robospice;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps request results in files of the cache folder, written with Java serialization. A result
 * that is not Serializable is not cached (RoboSpice still hands it to the listener).
 */
public class GAObjectPersisterFactory extends InFileObjectPersisterFactory {

    public GAObjectPersisterFactory(Application application) throws CacheCreationException {
        super(application);
    }

    @Override
    public <T> InFileObjectPersister<T> createInFileObjectPersister(Class<T> clazz, File cacheFolder) throws CacheCreationException {
        return new InFileObjectPersister<T>(getApplication(), clazz, cacheFolder) {
            @Override
            protected T readCacheDataFromFile(File file) throws CacheLoadingException {
                try {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                    try {
                        // The cast is unchecked, so this line does not itself check the stored
                        // type against clazz.
                        return (T) in.readObject();
                    } finally {
                        // Closing in finally releases the file even when readObject throws; the
                        // outer catch then wraps that error.
                        in.close();
                    }
                } catch (Exception e) {
                    throw new CacheLoadingException(e);
                }
            }

            @Override
            public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
                // The check comes before the file is opened, so a non-Serializable result leaves
                // no cache file behind.
                if (!(data instanceof Serializable)) {
                    throw new CacheSavingException("not serializable: " + data);
                }
                try {
                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getCacheFile(cacheKey)));
                    try {
                        out.writeObject(data);
                    } finally {
                        // The stream is closed even if writeObject fails partway, and that failure
                        // is then wrapped as CacheSavingException.
                        out.close();
                    }
                    // The very object passed in is returned, not one read back from disk.
                    return data;
                } catch (Exception e) {
                    throw new CacheSavingException(e);
                }
            }
        };
    }
}
