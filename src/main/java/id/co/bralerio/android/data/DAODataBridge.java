package id.co.bralerio.android.data;

import id.co.bralerio.android.daomodel.DaoSession;

/**
 * Copies a data object from and to its greenDAO row. args carries what the row needs beyond the
 * object itself (e.g. the parent province id of a city).
 */
public interface DAODataBridge<T> {
    void copyFrom(T raw);

    void copyTo(T raw, DaoSession session, Object... args);
}
