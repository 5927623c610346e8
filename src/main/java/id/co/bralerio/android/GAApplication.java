package id.co.bralerio.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import id.co.bralerio.android.daomodel.DaoMaster;
import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.data.Location;

/**
 * Starts the image loader, owns the greenDAO session of the caches and remembers the browsing
 * location (country, province, city) chosen by the user.
 */
public class GAApplication extends Application {

    private DaoSession daoSession;
    private Location gooLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized DaoSession getDaoSession() {
        // Built on first use; the storages call this from their background threads.
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "bralerio-db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    public Location getGooLocation() {
        return gooLocation;
    }

    public void setGooLocation(Location gooLocation) {
        this.gooLocation = gooLocation;
    }
}
