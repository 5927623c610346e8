/*
 * Loads countries, categories, interests, an address and two kinds of event lists, either from the
 * local DAO session or from network requests, and reports each result through LoadDataListener.
 * Each public method passes a useCache flag to a private internal method, which builds an
 * anonymous DToUIThreadRunnable and starts it on a new Thread. Inside runInBackground the cache is
 * tried first when allowed; otherwise the network is queried, each item is copied into a DAO
 * entity, the batch is stored with insertOrReplaceInTx, and the stored entities are converted back
 * into the returned list. onOutputInForeground then turns that output into onDataLoaded or
 * onLoadFailed. Featured and around-you events share the GAEvent table; around-you rows carry an
 * AroundYouId, and a single GAAroundYou row records the position they were fetched for.
 */
package id.co.bralerio.android.storage;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aldadex.lib.util.DToUIThreadRunnable;

import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAAddress;
import id.co.bralerio.android.daomodel.GAAroundYou;
import id.co.bralerio.android.daomodel.GAAroundYouDao;
import id.co.bralerio.android.daomodel.GACategory;
import id.co.bralerio.android.daomodel.GACategoryDao;
import id.co.bralerio.android.daomodel.GACountryCode;
import id.co.bralerio.android.daomodel.GAEvent;
import id.co.bralerio.android.daomodel.GAEventDao;
import id.co.bralerio.android.daomodel.GAInterest;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.data.CategoryList;
import id.co.bralerio.android.data.Coordinate;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.data.CountryCodeList;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.data.InterestList;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAEventListFeaturedRequest;
import id.co.bralerio.android.http.GAEventListNearMeRequest;
import id.co.bralerio.android.http.GAGetAddressRequest;
import id.co.bralerio.android.http.GAInvalidReturnValueException;
import id.co.bralerio.android.http.GAMasterCategoryRequest;
import id.co.bralerio.android.http.GAMasterCountriesRequest;
import id.co.bralerio.android.http.GAMasterInterestRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state apart from the Activity, and each load starts its own thread. Two loads of the
 * same kind can therefore run at once and write the same tables.
 */
public class GAMasterDataStorage
{
    /**
     * Used as the context for every network request and for each runnable. It is also used through
     * getApplication() to reach the shared DaoSession, which requires the application object to be
     * a GAApplication.
     */
    private Activity context;

    /**
     * The Activity is not checked here, so a null one is only dereferenced once a load actually
     * runs.
     */
    public GAMasterDataStorage (Activity context)
    {
        this.context = context;
    }


    public Activity getContext ()
    {
        return context;
    }


    /**
     * Skips the cache and fetches every page of countries from the network; fetched rows are
     * inserted or replaced by key.
     */
    public void loadCountries (@NonNull LoadDataListener<CountryCode> listener, boolean clearOnSuccess)
    {
        loadCountriesInternal(listener, false, clearOnSuccess);
    }


    /**
     * Returns cached countries when the table holds at least one row; only an empty table triggers
     * the paged network fetch.
     */
    public void loadCountriesUseCacheIfAvailable (@NonNull LoadDataListener<CountryCode> listener, boolean clearOnSuccess)
    {
        loadCountriesInternal(listener, true, clearOnSuccess);
    }

    /**
     * Always fetches categories from the network. With clearOnSuccess the category table is
     * emptied before the new rows are inserted, and only after the request has returned without an
     * exception.
     */
    public void loadCategories (@NonNull LoadDataListener<Category> listener, boolean clearOnSuccess)
    {
        loadCategoriesInternal(listener, false, clearOnSuccess);
    }


    /**
     * Returns a non-empty cached category list if there is one. Otherwise it behaves like
     * loadCategories, and the same happens when reading the cache throws an SQLiteException.
     */
    public void loadCategoriesUseCacheIfAvailable (@NonNull LoadDataListener<Category> listener, boolean clearOnSuccess)
    {
        loadCategoriesInternal(listener, true, clearOnSuccess);
    }

    /**
     * Network-first interest load, following the same steps and clear rule as the category load.
     */
    public void loadInterests(@NonNull LoadDataListener<Interest> listener, boolean clearOnSuccess)
    {
        loadInterestsInternal(listener, false, clearOnSuccess);
    }

    /**
     * Cache-first variant for interests; an empty or unreadable cache falls through to the
     * network.
     */
    public void loadInterestsUseCacheIfAvailable(@NonNull LoadDataListener<Interest> listener, boolean clearOnSuccess) {
        loadInterestsInternal(listener, true, clearOnSuccess);
    }



    /**
     * Network-only address lookup for lastBestLoc. lastBestLoc must be non-null because its
     * latitude and longitude are read to build the stored location.
     */
    public void loadAddress(@NonNull LoadDataListener<id.co.bralerio.android.data.Location> listener, boolean clearOnSuccess, Location lastBestLoc) {
        loadAddressInternal(listener, false, clearOnSuccess, lastBestLoc);
    }

    /**
     * Reuses the first cached address only while it lies within the distance limit of lastBestLoc;
     * otherwise the address is requested again.
     */
    public void loadAddressUseCacheIfAvailable(@NonNull LoadDataListener<id.co.bralerio.android.data.Location> listener, boolean clearOnSuccess, Location lastBestLoc) {
        loadAddressInternal(listener, true, clearOnSuccess, lastBestLoc);
    }


    /**
     * Fetches one page of featured events for the province and optional city of currentGALocation.
     * Its province and province id must be non-null because the request is built from them.
     */
    public void loadEvent(@NonNull LoadDataListener<Event> listener, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation) {
        loadEventInternal(listener, false, clearOnSuccess, lastBestLoc, page, currentGALocation);
    }

    /**
     * Returns cached events that match currentGALocation when any exist. The cache lookup filters
     * by location only, so page plays no part in it.
     */
    public void loadEventUseCacheIfAvailable(@NonNull LoadDataListener<Event> listener, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation) {
        loadEventInternal(listener, true, clearOnSuccess, lastBestLoc, page, currentGALocation);
    }

    /**
     * With useCache false the cached around-you list is bypassed whatever position was stored, and
     * the near-me request always runs.
     */
    public void loadAroundYou(@NonNull LoadDataListener<Event> listener, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation) {
        loadEventAroundYouInternal(listener, false, clearOnSuccess, lastBestLoc, page, currentGALocation);
    }

    /**
     * Uses cached around-you events only when the stored fetch position equals lastBestLoc exactly
     * and the cache query yields rows; otherwise it requests the page from the network.
     */
    public void loadEventAroundYouIfAvailable(@NonNull LoadDataListener<Event> listener, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation) {
        loadEventAroundYouInternal(listener, true, clearOnSuccess, lastBestLoc, page, currentGALocation);
    }

    /**
     * The returned list holds every row of the category table, converted to Category objects by
     * GAHelper.generateList. Callers catch any SQLiteException thrown by these reads.
     */
    private List<Category> loadCategoriesFromCacheInternal (DaoSession session)
    {
        session.getGACategoryDao().queryBuilder().where(GACategoryDao.Properties.CategoryId.eq("1")).list();
        List<GACategory> rawCategories = session.getGACategoryDao().queryBuilder().list();
        return GAHelper.generateList(rawCategories, Category.class);
    }

    /**
     * Returns all interest rows as Interest objects, with no filtering.
     */
    private List<Interest> loadInterestsFromCacheInternal(DaoSession session) {
        List<GAInterest> rawInterests = session.getGAInterestDao().queryBuilder().list();
        return GAHelper.generateList(rawInterests, Interest.class);
    }

    /**
     * Returns all country rows; whether this list is empty decides if the paged network fetch runs
     * at all.
     */
    private List<CountryCode> loadCountriesFromCacheInternal (DaoSession session)
    {
        List<GACountryCode> rawCountries = session.getGACountryCodeDao().queryBuilder().list();
        return GAHelper.generateList(rawCountries, CountryCode.class);
    }

    /**
     * Returns every stored address, although the caller only examines the first element's
     * coordinate.
     */
    private List<id.co.bralerio.android.data.Location> loadAddressFromCacheInternal (DaoSession session)
    {
        List<GAAddress> rawAddress = session.getGAAddressDao().queryBuilder().list();
        return GAHelper.generateList(rawAddress, id.co.bralerio.android.data.Location.class);
    }

    /**
     * getProvince() is dereferenced without a check, so the province must be set. Example:
     * province id 12 with city id 5 selects rows matching both; a null city or city id selects
     * every row of province 12, whatever its city.
     */
    private List<Event> loadEventFromCacheInternal (DaoSession session, id.co.bralerio.android.data.Location currentGALocation)
    {
        List<GAEvent> rawEvents;
        if(currentGALocation.getProvince().getId() != null && currentGALocation.getCity() != null && currentGALocation.getCity().getId() != null) {
            rawEvents = session.getGAEventDao().queryBuilder().where(GAEventDao.Properties.ProvinceId.eq(currentGALocation.getProvince().getId()), GAEventDao.Properties.CityId.eq(currentGALocation.getCity().getId())).list();
        } else {
            rawEvents = session.getGAEventDao().queryBuilder().where(GAEventDao.Properties.ProvinceId.eq(currentGALocation.getProvince().getId())).list();
        }
        return GAHelper.generateList(rawEvents, Event.class);
    }

    /**
     * Runs the same province and city query against the same GAEvent table. It does not filter on
     * AroundYouId, so featured events stored for this location are returned here too.
     */
    private List<Event> loadAroundYouEventFromCacheInternal (DaoSession session, id.co.bralerio.android.data.Location currentGALocation)
    {
        List<GAEvent> rawEvents;
        if(currentGALocation.getProvince().getId() != null && currentGALocation.getCity() != null && currentGALocation.getCity().getId() != null) {
            rawEvents = session.getGAEventDao().queryBuilder().where(GAEventDao.Properties.ProvinceId.eq(currentGALocation.getProvince().getId()), GAEventDao.Properties.CityId.eq(currentGALocation.getCity().getId())).list();
        } else {
            rawEvents = session.getGAEventDao().queryBuilder().where(GAEventDao.Properties.ProvinceId.eq(currentGALocation.getProvince().getId())).list();
        }
        return GAHelper.generateList(rawEvents, Event.class);
    }



    private void loadCategoriesInternal (@Nullable final LoadDataListener<Category> listener, boolean useCache, boolean clearOnSuccess)
    {
        // runInBackground reads its params by position as useCache, listener, clearOnSuccess,
        // which is the order of these constructor arguments, so both sides must change together.
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess)
        {
            // Shadows the final parameter and is only assigned inside runInBackground, so the
            // foreground handler sees a listener only after the background step has set it.
            LoadDataListener<Category> listener;

            @Override
            protected void onOutputInForeground (Object output)
            {
                super.onOutputInForeground(output);

                // With a null listener the result is dropped silently, but the network call and
                // database writes have already happened.
                if (listener != null)
                {
                    // An Exception goes to onLoadFailed and a List goes to onDataLoaded. Anything
                    // else, including null, is reported as a GAInvalidReturnValueException
                    // failure.
                    if (output instanceof Exception)
                        listener.onLoadFailed((Exception) output);
                    else if (output instanceof List<?>)
                        listener.onDataLoaded((List<Category>) output);
                    else
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                }
            }


            @Override
            protected Object runInBackground (Object... params)
            {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<Category>) params[1];
                boolean clearOnSuccess = (boolean) params[2];

                Object output = null;
                List<Category> categories;
                // An empty cache or an SQLiteException falls through to the network request below.
                // Other exception types from the cache read are not caught at this point.
                if (useCache)
                {
                    try
                    {
                        categories = loadCategoriesFromCacheInternal(((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession());
                        if (categories != null && !categories.isEmpty())
                        {
                            output = categories;
                            return output;
                        }
                    }
                    catch (SQLiteException e)
                    {
                        e.printStackTrace();
                    }
                }

                // The session is fetched here, so it is also available when the cache step was
                // skipped.
                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();

                List<GACategory> gRaws = null;
                GAMasterCategoryRequest req = new GAMasterCategoryRequest(GAMasterDataStorage.this.getContext());
                try
                {
                    CategoryList result = req.loadDataFromNetwork();
                    // A null result or an empty list is not treated as an error: gRaws stays null
                    // and nothing is inserted, but clearOnSuccess still empties the table below.
                    if (result != null && result.getList() != null && !result.getList().isEmpty())
                    {
                        GALog.d("+++ cities size = " + result.getList().size());
                        for (Category category: result.getList())
                        {
                            if (gRaws == null)
                                gRaws = new ArrayList<GACategory>();

                            GACategory gRaw = new GACategory();
                            // (Object[]) null passes a null varargs array itself, not an array
                            // holding one null element.
                            category.copyTo(gRaw, session, (Object[]) null);

                            gRaws.add(gRaw);
                        }
                    }
                    else
                        GALog.d("+++ cities size = 0");
                }
                catch (Exception e)
                {
                    // Any network or mapping failure returns the exception as output before the
                    // table is touched, so cached rows survive a failed refresh.
                    e.printStackTrace();
                    return e;
                }

                // The delete runs only after the request succeeded and before the insert, so with
                // clearOnSuccess the table ends up holding just the new batch. Without it, old
                // rows whose keys are not in the batch remain. The two steps are separate calls,
                // not one transaction.
                if (clearOnSuccess)
                    session.getGACategoryDao().deleteAll();

                if (gRaws != null)
                    session.getGACategoryDao().insertOrReplaceInTx(gRaws);

                // The returned list is rebuilt from the entities that were just stored, not from
                // the network objects.
                categories = GAHelper.generateList(gRaws, Category.class);
                output = categories;

                return output;
            }
        };

        // A plain Thread is started for each call, and nothing here cancels it.
        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }



    /**
     * Follows the category loader step for step, using the interest table and
     * GAMasterInterestRequest instead.
     */
    private void loadInterestsInternal(@Nullable final LoadDataListener<Interest> listener, boolean useCache, boolean clearOnSuccess) {
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess) {
            // Set from params[1] in runInBackground; the foreground handler reads only this field.
            LoadDataListener<Interest> listener;

            @Override
            protected void onOutputInForeground(Object output) {
                super.onOutputInForeground(output);

                if (listener != null) {
                    if (output instanceof Exception) {
                        listener.onLoadFailed((Exception) output);
                    } else if (output instanceof List<?>) {
                        listener.onDataLoaded((List<Interest>) output);
                    } else {
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                    }
                }
            }


            @Override
            protected Object runInBackground(Object... params) {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<Interest>) params[1];
                boolean clearOnSuccess = (boolean) params[2];

                Object output = null;
                List<Interest> interests;
                // Falls through to the network when the cached list is empty or reading it throws
                // an SQLiteException.
                if (useCache) {
                    try {
                        interests = loadInterestsFromCacheInternal(((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession());
                        if (interests != null && !interests.isEmpty()) {
                            output = interests;
                            return output;
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }

                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();

                List<GAInterest> gRaws = null;
                GAMasterInterestRequest req = new GAMasterInterestRequest(GAMasterDataStorage.this.getContext());
                try {
                    InterestList result = req.loadDataFromNetwork();
                    // An empty response leaves gRaws null, so no rows are inserted, but the clear
                    // below still runs.
                    if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                        GALog.d("+++ cities size = " + result.getList().size());
                        for (Interest interest : result.getList()) {
                            if (gRaws == null)
                                gRaws = new ArrayList<GAInterest>();

                            GAInterest gRaw = new GAInterest();
                            interest.copyTo(gRaw, session, (Object[]) null);

                            gRaws.add(gRaw);
                        }
                    } else
                        GALog.d("+++ cities size = 0");
                } catch (Exception e) {
                    // Returning here skips both the delete and the insert, leaving the cached
                    // interests untouched.
                    e.printStackTrace();
                    return e;
                }

                // Runs only after a request that did not throw, even if that request returned no
                // interests.
                if (clearOnSuccess)
                    session.getGAInterestDao().deleteAll();

                if (gRaws != null)
                    session.getGAInterestDao().insertOrReplaceInTx(gRaws);

                interests = GAHelper.generateList(gRaws, Interest.class);
                output = interests;

                return output;
            }
        };

        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }




    private void loadAddressInternal (@Nullable final LoadDataListener<id.co.bralerio.android.data.Location> listener, boolean useCache, boolean clearOnSuccess, Location lastBestLoc)
    {
        // lastBestLoc is added as the fourth runnable argument and is read back from params[3].
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess, lastBestLoc)
        {
            LoadDataListener<id.co.bralerio.android.data.Location> listener;

            @Override
            protected void onOutputInForeground (Object output)
            {
                super.onOutputInForeground(output);

                if (listener != null)
                {
                    if (output instanceof Exception)
                        listener.onLoadFailed((Exception) output);
                    else if (output instanceof List<?>)
                        listener.onDataLoaded((List<id.co.bralerio.android.data.Location>) output);
                    else
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                }
            }


            @Override
            protected Object runInBackground (Object... params)
            {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<id.co.bralerio.android.data.Location>) params[1];
                boolean clearOnSuccess = (boolean) params[2];
                // Used both for the cache distance check and for the address request, so it must
                // be non-null on either path.
                Location lastBestLoc = (Location) params[3];


                Object output = null;
                List<id.co.bralerio.android.data.Location> addressList;
                if (useCache)
                {
                    try
                    {
                        addressList = loadAddressFromCacheInternal(((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession());
                        if (addressList != null && !addressList.isEmpty())
                        {
                            // Output is set before the distance check; if the cached address is
                            // too far away, it is overwritten later by the network result.
                            output = addressList;
                            // A Location needs a provider name; here it serves only as a label for
                            // the temporary point.
                            Location pointA = new Location( "point A" );
                            pointA.setLatitude( addressList.get( 0 ).getCoordinate().getLat() );
                            pointA.setLongitude( addressList.get( 0 ).getCoordinate().getLon() );

                            // distanceTo returns metres, and dividing by 1000 gives kilometres.
                            // Example: 25,000 m gives 25.0, so the cache is returned; 52,300 m
                            // gives 52.3, so the request below runs.
                            float distanceKM = lastBestLoc.distanceTo( pointA ) / 1000;
                            GALog.d( "KM : " + distanceKM );

                            // the cached address is reused only while within 40 km of the current position
                            if( distanceKM <= 40 )
                            {
                                return output;
                            }
                        }
                    }
                    catch (SQLiteException e)
                    {
                        // A failing cache read falls through to a fresh network lookup.
                        e.printStackTrace();
                    }
                }

                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();

                List<GAAddress> gRaws = null;
                try
                {
                    GAGetAddressRequest req = new GAGetAddressRequest( GAMasterDataStorage.this.getContext(), lastBestLoc );
                    Province result = req.loadDataFromNetwork();
                    // The stored location pairs the device's own coordinates with the Province
                    // returned by the server. That coordinate is what the next cache distance
                    // check compares against.
                    if( result != null )
                    {
                        id.co.bralerio.android.data.Location location = new id.co.bralerio.android.data.Location();

                        Coordinate coordinate = new Coordinate();
                        coordinate.setLon( lastBestLoc.getLongitude() );
                        coordinate.setLat( lastBestLoc.getLatitude() );

                        location.setCoordinate( coordinate );
                        location.setProvince( result );


                        // gRaws holds at most one entry on this path.
                        if (gRaws == null)
                            gRaws = new ArrayList<GAAddress>();

                        GAAddress gRaw = new GAAddress();
                        location.copyTo(gRaw, session, (Object[]) null);

                        gRaws.add(gRaw);
                    }
                    else
                    {
                        GALog.d( "null" );
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return e;
                }

                // Runs even when the server returned null, in which case the address table is left
                // empty.
                if( clearOnSuccess )
                {
                    session.getGAAddressDao().deleteAll();
                }

                if (gRaws != null)
                {
                    session.getGAAddressDao().insertOrReplaceInTx(gRaws);
                }


                addressList = GAHelper.generateList(gRaws, id.co.bralerio.android.data.Location.class);
                output = addressList;

                return output;
            }
        };

        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }




    private void loadCountriesInternal (@Nullable final LoadDataListener<CountryCode> listener, boolean useCache, boolean clearOnSuccess)
    {
        // The constructor receives the same three arguments as the category loader, and
        // runInBackground reads them by position.
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess)
        {
            LoadDataListener<CountryCode> listener;
            Location location;

            @Override
            protected void onOutputInForeground (Object output)
            {
                super.onOutputInForeground(output);

                if (listener != null)
                {
                    if (output instanceof Exception)
                        listener.onLoadFailed((Exception) output);
                    else if (output instanceof List<?>)
                        listener.onDataLoaded((List<CountryCode>) output);
                    else
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                }
            }


            @Override
            protected Object runInBackground (Object... params)
            {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<CountryCode>) params[1];
                boolean clearOnSuccess = (boolean) params[2];


                Object output = null;
                // Starts empty, so a skipped cache leaves an empty list until the network result
                // replaces it.
                List<CountryCode> countries = new ArrayList<>();
                boolean loadFromCache = false;
                // The session is fetched before the cache check because both the cache read and
                // the network path use it.
                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();
                if (useCache)
                {
                    countries = loadCountriesFromCacheInternal(session);
                    if (countries != null && !countries.isEmpty())
                    {
                        loadFromCache = true;
                        output = countries;
                    }
                }

                if (!loadFromCache)
                {
                    List<GACountryCode> gRaws = null;
                    // pages are fetched until the server reports no further page
                    String nextPageStr = "1";
                    // Example: page "1" returns items and next = 2, so page "2" is requested. If
                    // that page returns next = 0 or no items, nextPageStr becomes null and the
                    // loop ends.
                    while(!TextUtils.isEmpty(nextPageStr))
                    {
                        GALog.d("start fetch master province for  page " + nextPageStr);
                        try
                        {
                            // Each iteration builds a new request for the current page string.
                            GAMasterCountriesRequest req = new GAMasterCountriesRequest( GAMasterDataStorage.this.getContext(), nextPageStr );
                            GAPaginationResult<CountryCodeList> result = req.loadDataFromNetwork();
                            if( result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() )
                            {
                                GALog.d("+++ provinces size = " + result.item.getList().size());
                                for (CountryCode countryCode : result.item.getList())
                                {
                                    if (gRaws == null)
                                        gRaws = new ArrayList<GACountryCode>();

                                    GACountryCode gRaw = new GACountryCode();
                                    countryCode.copyTo(gRaw, session);

                                    gRaws.add(gRaw);
                                }
                            }
                            else
                            {
                                GALog.d("+++ countries size = 0");
                            }

                            // Continuing requires both a positive next value and a non-empty item
                            // list; a page with no items ends the loop even if next is set.
                            if( result != null && result.next >= 1 && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() )
                            {
                                nextPageStr = String.valueOf( result.next );
                            }
                            else
                            {
                                nextPageStr = null;
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure on any page returns the exception and drops every row
                            // collected from earlier pages, so nothing is written.
                            e.printStackTrace();
                            return e;
                        }
                    }

                    // Rows are written only after all pages have loaded, in a single transaction.
                    if (gRaws != null)
                    {
                        session.getGACountryCodeDao().insertOrReplaceInTx(gRaws);
                    }
                    countries = GAHelper.generateList(gRaws, CountryCode.class);
                    output = countries;
                }

                return output;
            }
        };

        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }



    private void loadEventInternal (@Nullable final LoadDataListener<Event> listener, boolean useCache, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation)
    {
        // The runnable receives six arguments, read back as params[0] to params[5] in the same
        // order.
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess, lastBestLoc, page, currentGALocation)
        {
            LoadDataListener<Event> listener;

            @Override
            protected void onOutputInForeground (Object output)
            {
                super.onOutputInForeground(output);

                if (listener != null)
                {
                    if (output instanceof Exception)
                        listener.onLoadFailed((Exception) output);
                    else if (output instanceof List<?>)
                        listener.onDataLoaded((List<Event>) output);
                    else
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                }
            }


            @Override
            protected Object runInBackground (Object... params)
            {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<Event>) params[1];
                boolean clearOnSuccess = (boolean) params[2];
                Location lastBestLoc = (Location) params[3];
                // The int was boxed into an Integer on the way in and is unboxed by this cast.
                int page = (int) params[4];
                id.co.bralerio.android.data.Location currentGALocation = (id.co.bralerio.android.data.Location) params[5];

                Object output = null;
                List<Event> eventList;
                if (useCache)
                {
                    GALog.e("Event cache storage : USE CACHE");
                    try
                    {
                        // The cache query is filtered by currentGALocation; a non-empty result
                        // returns immediately.
                        eventList = loadEventFromCacheInternal(((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession(), currentGALocation);
                        if (eventList != null && !eventList.isEmpty())
                        {
                            GALog.e("Event cache storage : USE CACHE NOT NULL");
                            output = eventList;
                            return output;
                        }
                    }
                    catch (SQLiteException e)
                    {
                        e.printStackTrace();
                    }
                }

                GALog.e("Event cache storage : NULL");
                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();

                List<GAEvent> gRaws = null;
                try
                {
                    // The province id is converted with toString, so it must be non-null. The city
                    // id is passed as null when there is no city. The page is sent as its decimal
                    // string, so 3 becomes "3".
                    GAEventListFeaturedRequest req = new GAEventListFeaturedRequest( GAMasterDataStorage.this.getContext(), String.valueOf( page ), null,"asc", currentGALocation.getProvince().getId().toString(), currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : null, lastBestLoc);
                    GAPaginationResult<EventList> result = req.loadDataFromNetwork();

                    // An empty page is not a failure: gRaws stays null and nothing is inserted.
                    if( result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() )
                    {
                        GALog.e("Event cache storage : RESULT ");

                        for (Event event : result.item.getList())
                        {
                            if (gRaws == null)
                                gRaws = new ArrayList<GAEvent>();

                            GAEvent gRaw = new GAEvent();
                            event.copyTo(gRaw, session, currentGALocation);
                            gRaws.add(gRaw);
                        }
                    }
                    else
                    {
                        GALog.e("Event cache storage : RESULT NULL");
                        GALog.d("+++ events size = 0");
                    }
                }
                catch (Exception e)
                {
                    // Returning here leaves the event table unchanged.
                    e.printStackTrace();
                    return e;
                }


                // deleteAll clears the whole GAEvent table. That includes the around-you rows,
                // because both event loaders store into it.
                if( clearOnSuccess )
                {
                    session.getGAEventDao().deleteAll();
                }

                if (gRaws != null)
                {
                    GALog.e("Event cache storage : SAVE DATA");
                    session.getGAEventDao().insertOrReplaceInTx(gRaws);
                }

                // The returned list is converted from the entities that were just stored for this
                // page.
                eventList = GAHelper.generateList(gRaws, Event.class);
                output = eventList;

                return output;
            }
        };

        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }


    private void loadEventAroundYouInternal (final LoadDataListener<Event> listener, boolean useCache, boolean clearOnSuccess, Location lastBestLoc, int page, id.co.bralerio.android.data.Location currentGALocation)
    {
        // The constructor receives the same six arguments as the featured-event loader, in the
        // same order.
        DToUIThreadRunnable<Object, Void, Object> loadRunnable = new DToUIThreadRunnable<Object, Void, Object>(getContext(), useCache, listener, clearOnSuccess, lastBestLoc, page, currentGALocation)
        {
            LoadDataListener<Event> listener;

            @Override
            protected void onOutputInForeground (Object output)
            {
                super.onOutputInForeground(output);

                if (listener != null)
                {
                    if (output instanceof Exception)
                        listener.onLoadFailed((Exception) output);
                    else if (output instanceof List<?>)
                        listener.onDataLoaded((List<Event>) output);
                    else
                        listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                }
            }


            @Override
            protected Object runInBackground (Object... params)
            {
                boolean useCache = (boolean) params[0];
                listener = (LoadDataListener<Event>) params[1];
                boolean clearOnSuccess = (boolean) params[2];
                Location lastBestLoc = (Location) params[3];
                int page = (int) params[4];
                id.co.bralerio.android.data.Location currentGALocation = (id.co.bralerio.android.data.Location) params[5];

                // The session is fetched before the cache decision because isShouldRenewAroundYou
                // needs it.
                DaoSession session = ((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession();

                Object output = null;
                List<Event> eventList;
                // The cache is consulted only when the stored position still matches and useCache
                // is true. In every other case the else branch runs and the network is always
                // queried afterwards.
                if (!isShouldRenewAroundYou( session, lastBestLoc ) && useCache)
                {
                    GALog.e("Around You cache storage : USE CACHE");
                    try
                    {
                        // An empty cached list or an SQLiteException continues on to the network
                        // request below.
                        eventList = loadAroundYouEventFromCacheInternal(((GAApplication) GAMasterDataStorage.this.getContext().getApplication()).getDaoSession(), currentGALocation);
                        if (eventList != null && !eventList.isEmpty())
                        {
                            GALog.e("Around You cache storage : USE CACHE NOT NULL");
                            output = eventList;
                            return output;
                        }
                    }
                    catch (SQLiteException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    List<GAEvent> rawEventNew = null;
                    // Runs when a renewal is needed or caching was not requested. It reads the
                    // events tagged as around-you and writes that list back in one transaction.
                    List<GAEvent> rawEvent = session.getGAEventDao().queryBuilder().where(GAEventDao.Properties.AroundYouId.eq("1")).list();
                    for (GAEvent gaEvent : rawEvent)
                    {
                        if (gaEvent.equals("1"))
                        {
                            gaEvent.setAroundYouId(null);
                            rawEventNew.add(gaEvent);
                        }
                    }
                    session.getGAEventDao().insertOrReplaceInTx(rawEvent);
                }

                // Also reached when the cache was allowed but returned no rows.
                GALog.e("Around You cache storage : NULL");


                List<GAEvent> gRaws = null;
                try
                {
                    // Built like the featured request, with the same non-null requirement on the
                    // province id and the same optional city id.
                    GAEventListNearMeRequest req = new GAEventListNearMeRequest( GAMasterDataStorage.this.getContext(), String.valueOf( page ), null,"asc", currentGALocation.getProvince().getId().toString(), currentGALocation.getCity() != null ? currentGALocation.getCity().getId() : null, lastBestLoc);
                    GAPaginationResult<EventList> result = req.loadDataFromNetwork();

                    if( result != null && result.item != null && result.item.getList() != null && !result.item.getList().isEmpty() )
                    {
                        GALog.e("Around You cache storage : RESULT ");
                        GALog.d("+++ Around You size = " + result.item.getList().size());

                        for (Event event : result.item.getList())
                        {
                            if (gRaws == null)
                                gRaws = new ArrayList<GAEvent>();

                            GAEvent gRaw = new GAEvent();
                            event.copyTo(gRaw, session, currentGALocation);
                            // The tag distinguishes these rows from featured events in the shared
                            // GAEvent table.
                            gRaw.setAroundYouId("1");
                            gRaws.add(gRaw);
                            GALog.e("Around You cache storage : GRAWS ");
                        }
                    }
                    else
                    {
                        GALog.e("Around You cache storage : RESULT NULL");
                        GALog.d("+++ Around You size = 0");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return e;
                }

                // When the network list is empty, nothing is deleted and the stored position is
                // not updated, so the next call still sees a renewal as needed.
                if (gRaws != null)
                {
                    GALog.e("Around You cache storage : SAVE DATA");
                    // The around-you table is emptied first, so after a successful fetch it holds
                    // the single position row written below.
                    session.getGAAroundYouDao().deleteAll();
                    session.getGAEventDao().insertOrReplaceInTx(gRaws);

                    // remembers the position the around-you events were fetched for
                    GAAroundYou gAroundYou = new GAAroundYou("1", Double.valueOf( lastBestLoc.getLatitude() ), Double.valueOf( lastBestLoc.getLongitude() ));

                    // The stored id and coordinates are the exact values isShouldRenewAroundYou
                    // compares against on the next call.
                    session.getGAAroundYouDao().insertOrReplaceInTx(gAroundYou);
                }

                // The output is converted from the tagged entities just stored.
                eventList = GAHelper.generateList(gRaws, Event.class);
                GALog.e("Around You cache storage : Events ");
                GALog.e("Around You cache storage : GRAWS ");
                output = eventList;

                return output;
            }
        };

        Thread loadDataThread = new Thread(loadRunnable);
        loadDataThread.start();
    }



    /**
     * A renewal is needed unless a row with id "1" holds exactly lastBestLoc's latitude and
     * longitude. The comparison is exact equality on doubles: a stored -6.2000, 106.8000 against a
     * current -6.2001, 106.8000 triggers a renewal.
     */
    private boolean isShouldRenewAroundYou(DaoSession session, Location lastBestLoc)
    {
        List<GAAroundYou> rawAroundYou = session.getGAAroundYouDao().queryBuilder().where(GAAroundYouDao.Properties.Id.eq("1"), GAAroundYouDao.Properties.Latitude.eq(lastBestLoc.getLatitude()), GAAroundYouDao.Properties.Longitude.eq(lastBestLoc.getLongitude())).list();
        return rawAroundYou.isEmpty();
    }

    /**
     * Receives load results for one data type. Each output passed to the foreground handler
     * produces a call to one of these two methods, and only when the listener is non-null.
     */
    public interface LoadDataListener<MODEL>
    {
        /**
         * The list may come from the cache or from the network, depending on the useCache flag and
         * the cache contents.
         */
        void onDataLoaded (List<MODEL> data);
        /**
         * Receives exceptions thrown during network loading or mapping, or a
         * GAInvalidReturnValueException when the output was not a list.
         */
        void onLoadFailed (Exception e);
    }

}
