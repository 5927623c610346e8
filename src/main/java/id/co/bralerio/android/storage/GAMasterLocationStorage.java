/*
 * Loads the country, province and city lists, from the local greenDAO database when allowed and
 * otherwise from paged network requests, and reports the result to a LoadLocationListener. Each
 * public load method forwards to an internal method that starts a new Thread running a
 * DToUIThreadRunnable. Its runInBackground reads the cache or walks the pages and stores what it
 * fetched. Its onOutputInForeground then passes a List to onLocationLoaded or an Exception to
 * onLoadFailed. The selected country code is kept apart in SharedPreferences, and the Activity
 * passed in supplies the DaoSession and the context for requests.
 */
package id.co.bralerio.android.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aldadex.lib.util.DToUIThreadRunnable;

import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GACity;
import id.co.bralerio.android.daomodel.GACityDao;
import id.co.bralerio.android.daomodel.GACountryCode;
import id.co.bralerio.android.daomodel.GAProvince;
import id.co.bralerio.android.daomodel.GAProvinceDao;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.CityList;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.data.CountryCodeList;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.data.ProvinceList;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAInvalidReturnValueException;
import id.co.bralerio.android.http.GAMasterCityRequest;
import id.co.bralerio.android.http.GAMasterCountriesRequest;
import id.co.bralerio.android.http.GAMasterProvinceRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;

import java.util.ArrayList;
import java.util.List;

public class GAMasterLocationStorage{
    public static final String KEY_COUNTRIES = "countries";
    /**
     * SharedPreferences file name shared by the selected-country entry and the cached-countries
     * check.
     */
    public static final String COUNTRY_FILENAME = "gmt:storage:masterdata:"+KEY_COUNTRIES;
    private static final String KEY_SELECTED_COUNTRY = "selected country";
    /**
     * Must belong to a GAApplication, since every load casts getApplication() to it to reach the
     * DaoSession.
     */
    private Activity context;

    public Activity getContext() {
        return context;
    }

    public GAMasterLocationStorage(Activity context){
        this.context = context;
    }



    public String lastSelectedCountryCode(){
        SharedPreferences sp = getContext().getSharedPreferences(COUNTRY_FILENAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        // Falls back to "ID" when no code has been saved yet.
        return sp.contains(KEY_SELECTED_COUNTRY)?sp.getString(KEY_SELECTED_COUNTRY,"ID"):"ID";
    }

    /**
     * Always goes to the network and skips the city cache; the UseCacheIfAvailable variant tries
     * the database first.
     */
    public void loadCities(@NonNull String provinceId, @NonNull LoadLocationListener<City> listener, boolean clearOnSuccess, Location currentLocation) {
        loadCitiesInternal(listener,false, provinceId, clearOnSuccess, currentLocation);
    }

    public void loadCitiesUseCacheIfAvailable(@NonNull String provinceId,@NonNull LoadLocationListener<City> listener, boolean clearOnSuccess, Location currentLocation) {
        loadCitiesInternal(listener,true, provinceId, clearOnSuccess, currentLocation);
    }

    public void loadProvinces(@NonNull String countryId, @NonNull LoadLocationListener<Province> listener, boolean clearOnSuccess, Location currentLocation) {
        loadProvincesInternal(listener,false, countryId, clearOnSuccess, currentLocation);
    }

    public void loadProvincesUseCacheIfAvailable(@NonNull String countryId, @NonNull LoadLocationListener<Province> listener, boolean clearOnSuccess, Location currentLocation) {
        loadProvincesInternal(listener,true, countryId, clearOnSuccess, currentLocation);
    }

    public void loadCountries(@NonNull LoadLocationListener<CountryCode> listener, boolean clearOnSuccess, Location currentLocation) {
        loadCountriesInternal(listener,false, clearOnSuccess, currentLocation);
    }

    public void loadCountriesUseCacheIfAvailable(@NonNull LoadLocationListener<CountryCode> listener, boolean clearOnSuccess, Location currentLocation) {
        loadCountriesInternal(listener,true, clearOnSuccess, currentLocation);
    }

    /**
     * Receives either the loaded list or the failure. A background result that is neither a List
     * nor an Exception is reported as a GAInvalidReturnValueException.
     */
    public interface LoadLocationListener<MODEL>{
        void onLoadFailed(Exception e);
        void onLocationLoaded(List<MODEL> dynamicAdds);
    }

    /**
     * Checks only for a KEY_COUNTRIES entry in the preferences file; it does not look at the
     * country table in the database.
     */
    public boolean peekIfCachedCountryAvailable(){
        SharedPreferences sp = getContext().getSharedPreferences(COUNTRY_FILENAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        return sp.contains(KEY_COUNTRIES);
    }

    public void saveSelectedCountryCode(String code){
        SharedPreferences sp = getContext().getSharedPreferences(COUNTRY_FILENAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_SELECTED_COUNTRY, code);
        // commit writes synchronously, so a lastSelectedCountryCode call made right after sees the
        // new code.
        edit.commit();
    }

    /**
     * Reads the cached cities of one province sorted by name and converts the DAO rows to City
     * models.
     */
    private List<City> loadCitiesFromCacheInternal(DaoSession session, String provinceId) {
        List<GACity> rawCities = session.getGACityDao().queryBuilder().where(GACityDao.Properties.ProvinceId.eq(
                provinceId)).orderAsc(GACityDao.Properties.Name).list();

        return GAHelper.generateList(rawCities,City.class);
    }

    private void loadCitiesInternal(@Nullable LoadLocationListener<City> listener, boolean useCache, String provinceId, boolean clearOnSuccess, Location currentLocation) {
        // The values after the activity are read back from objects by position in runInBackground:
        // 0 useCache, 1 listener, 2 provinceId, 3 clearOnSuccess, 4 location. Changing this order
        // breaks the casts there.
        DToUIThreadRunnable<Object,Void,Object> ruunable= new DToUIThreadRunnable<Object, Void, Object>(getContext(),useCache, listener, provinceId,clearOnSuccess, currentLocation) {
            // Assigned in runInBackground and read in onOutputInForeground, so the callback goes
            // to the listener from this call's arguments. If it stays null, no callback is made.
            LoadLocationListener<City> listener;
            Location location;

            @Override
            protected void onOutputInForeground(Object o) {
                super.onOutputInForeground(o);
                if(this.listener!=null) {
                    if (o instanceof Exception)
                        this.listener.onLoadFailed((Exception) o);
                    else if (o instanceof List) {
                        this.listener.onLocationLoaded((List<City>) o);
                    } else {
                        this.listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                    }
                }
            }

            @Override
            protected Object runInBackground(Object... objects) {
                boolean useCache = (boolean)objects[0];

                listener = (LoadLocationListener<City>)objects[1];
                String provinceId = (String)objects[2];
                boolean clearOnSuccess = (boolean)objects[3];
                location = (Location)objects[4];
                Object result;
                if(useCache){
                    // A cache hit means a non-empty list for this province. An empty list falls
                    // through to the network, so a province with no cached cities is fetched again
                    // on each call.
                    List<City> cities = loadCitiesFromCacheInternal(((GAApplication)GAMasterLocationStorage.this.getContext().getApplication()).getDaoSession(), provinceId);
                    result = cities;
                    if(result!=null && !cities.isEmpty()){
                        return result;
                    }
                }

                // Pages are requested from "1" and continue while the last response had items and
                // a next value of 1 or more. For example, page 1 returns 20 cities with next 2 and
                // page 2 returns 5 with next 0, so the loop stops after 25 cities.
                String nextPage = "1";
                List<GACity> gRaws = null;

                DaoSession session = ((GAApplication)GAMasterLocationStorage.this.getContext().getApplication()).getDaoSession();
                GAMasterCityRequest request ;
                GAPaginationResult<CityList> res;
                while(!TextUtils.isEmpty(nextPage)) {

                    GALog.d("start fetch master cities page " +nextPage);
                    try {
                        request = new GAMasterCityRequest(GAMasterLocationStorage.this.getContext(), provinceId, nextPage, location);
                        res = request.loadDataFromNetwork();

                        if (res != null && res.item != null && res.item.getList() != null && !res.item.getList().isEmpty()) {
                            GALog.d("+++ cities size = " + res.item.getList().size());
                            for(City c : res.item.getList()){
                                // Created lazily, so gRaws stays null when no page returned any
                                // city.
                                if(gRaws==null){
                                    gRaws = new ArrayList<GACity>();
                                }
                                GACity city = new GACity();
                                // copyTo fills the DAO row and ties it to provinceId, the province
                                // this request was made for.
                                c.copyTo(city, session,provinceId);
                                gRaws.add(city);
                            }

                        }else{
                            GALog.d("+++ cities size = 0");
                        }

                        // An empty page ends the loop even when next is positive.
                        if (res == null || res.next < 1 || res.item == null || res.item.getList() == null || res.item.getList().isEmpty()) {
                            nextPage = null;
                        }else{
                            nextPage = String.valueOf(res.next);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure on any page returns the exception at once; cities from earlier
                        // pages are dropped and nothing is written to the database.
                        return e;
                    }

                }
                if(gRaws!=null){
                    // All fetched rows are written in one transaction, replacing rows that share a
                    // key, and only after every page has loaded.
                    session.getGACityDao().insertOrReplaceInTx(gRaws);
                }
                // This list reaches the listener in network order, not sorted by name like the
                // cached read.
                result = GAHelper.generateList(gRaws, City.class);
                return result;
            }
        };
        // Each call starts a separate thread, so overlapping calls run independently of each
        // other.
        new Thread(ruunable).start();

    }

    /**
     * Same as the city cache read, but keyed by countryId and sorted by province name.
     */
    private List<Province> loadProvinceFromCacheInternal(DaoSession session, String countryId) {

        List<GAProvince> rawProvinces = session.getGAProvinceDao().queryBuilder().where(GAProvinceDao.Properties.CountryId.eq(
                countryId)).orderAsc(GAProvinceDao.Properties.Name).list();

        return GAHelper.generateList(rawProvinces,Province.class);
    }

    private void loadProvincesInternal(@Nullable LoadLocationListener<Province> listener, boolean useCache, String countryId, boolean clearOnSuccess, Location currentLocation) {
        // Same argument order as the city loader, with countryId at index 2.
        DToUIThreadRunnable<Object,Void,Object> ruunable= new DToUIThreadRunnable<Object, Void, Object>(getContext(),useCache, listener, countryId,clearOnSuccess, currentLocation) {
            LoadLocationListener<Province> listener;
            Location location;

            @Override
            protected void onOutputInForeground(Object o) {
                super.onOutputInForeground(o);
                if(this.listener!=null) {
                    if (o instanceof Exception)
                        this.listener.onLoadFailed((Exception) o);
                    else if (o instanceof List) {
                        this.listener.onLocationLoaded((List<Province>) o);
                    } else {
                        this.listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                    }
                }
            }

            @Override
            protected Object runInBackground(Object... objects) {
                boolean useCache = (boolean)objects[0];

                listener = (LoadLocationListener<Province>)objects[1];
                String countryCode = (String)objects[2];
                boolean clearOnSuccess = (boolean)objects[3];
                location = (Location)objects[4];
                Object result;

                List<Province> provinces = new ArrayList<>();
                DaoSession daoSession = ((GAApplication)GAMasterLocationStorage.this.getContext().getApplication()).getDaoSession();

                if(useCache){
                    provinces = loadProvinceFromCacheInternal(daoSession,countryCode);
                    result = provinces;
                    // As with cities, only a non-empty cached list is returned; an empty one leads
                    // to a network fetch.
                    if(result!=null && !provinces.isEmpty()){
                        return result;
                    }
                }

                String nextPage = "1";
                List<GAProvince> gRaws = null;

                GAMasterProvinceRequest request ;
                GAPaginationResult<ProvinceList> res;
                while(!TextUtils.isEmpty(nextPage)) {
                    GALog.d("start fetch master province for country code = "+countryCode+" page " +nextPage);
                    try {

                        request = new GAMasterProvinceRequest(GAMasterLocationStorage.this.getContext(), countryCode, nextPage, location);
                        res = request.loadDataFromNetwork();

                        if (res != null && res.item != null && res.item.getList() != null && !res.item.getList().isEmpty()) {
                            GALog.d("+++ provinces size = " + res.item.getList().size());
                            for(Province c : res.item.getList()){
                                if(gRaws==null){
                                    gRaws = new ArrayList<GAProvince>();
                                }
                                GAProvince province = new GAProvince();
                                // Each province row is tied to countryCode, the country this
                                // request was made for.
                                c.copyTo(province, daoSession,countryCode);
                                gRaws.add(province);
                            }

                        }else{
                            GALog.d("+++ cities size = 0");
                        }

                        if (res == null || res.next < 1 || res.item == null || res.item.getList() == null || res.item.getList().isEmpty()) {
                            nextPage = null;
                        }else{
                            nextPage = String.valueOf(res.next);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // As with cities, one failed page discards every province collected so far
                        // and skips the database write.
                        return e;
                    }

                }
                if(gRaws!=null) {
                    // Rows are stored in one transaction only after all pages succeeded.
                    daoSession.getGAProvinceDao().insertOrReplaceInTx(gRaws);
                }
                result = GAHelper.generateList(gRaws, Province.class);
                return result;
            }
        };
        new Thread(ruunable).start();

    }

    /**
     * Reads every cached country with no filter and no sort order.
     */
    private List<CountryCode> loadCountriesFromCacheInternal(DaoSession session) {

        List<GACountryCode> rawCountries = session.getGACountryCodeDao().queryBuilder().list();

        return GAHelper.generateList(rawCountries,CountryCode.class);
    }

    private void loadCountriesInternal(@Nullable LoadLocationListener<CountryCode> listener, boolean useCache, boolean clearOnSuccess, Location currentLocation) {
        // Only useCache, listener and clearOnSuccess are passed here, so objects has three
        // entries. currentLocation never reaches the background code, and location stays null.
        DToUIThreadRunnable<Object,Void,Object> ruunable= new DToUIThreadRunnable<Object, Void, Object>(getContext(),useCache, listener, clearOnSuccess) {
            LoadLocationListener<CountryCode> listener;
            Location location;

            @Override
            protected void onOutputInForeground(Object o) {
                super.onOutputInForeground(o);
                if(this.listener!=null) {
                    if (o instanceof Exception)
                        this.listener.onLoadFailed((Exception) o);
                    else if (o instanceof List) {
                        this.listener.onLocationLoaded((List<CountryCode>) o);
                    } else {
                        this.listener.onLoadFailed(new GAInvalidReturnValueException("unknown class type!"));
                    }
                }
            }

            @Override
            protected Object runInBackground(Object... objects) {
                boolean useCache = (boolean)objects[0];

                listener = (LoadLocationListener<CountryCode>)objects[1];
                boolean clearOnSuccess = (boolean)objects[2];
                Object result;

                List<CountryCode> countries = new ArrayList<>();
                DaoSession daoSession = ((GAApplication)GAMasterLocationStorage.this.getContext().getApplication()).getDaoSession();

                if(useCache){
                    countries = loadCountriesFromCacheInternal(daoSession);
                    result = countries;
                    if(result!=null && !countries.isEmpty()){
                        return result;
                    }
                }

                String nextPage = "1";
                List<GACountryCode> gRaws = null;

                GAMasterCountriesRequest request ;
                GAPaginationResult<CountryCodeList> res;
                while(!TextUtils.isEmpty(nextPage)) {
                    GALog.d("start fetch master country for  page " +nextPage);
                    try {

                        // Country pages are requested by page number alone, without a location.
                        request = new GAMasterCountriesRequest(GAMasterLocationStorage.this.getContext(), nextPage);
                        res = request.loadDataFromNetwork();

                        if (res != null && res.item != null && res.item.getList() != null && !res.item.getList().isEmpty()) {
                            GALog.d("+++ country size = " + res.item.getList().size());
                            for(CountryCode c : res.item.getList()){
                                if(gRaws==null){
                                    gRaws = new ArrayList<>();
                                }
                                GACountryCode country = new GACountryCode();
                                // copyTo takes no parent id for countries.
                                c.copyTo(country, daoSession);
                                gRaws.add(country);
                            }

                        }else{
                            GALog.d("+++ countries size = 0");
                        }

                        if (res == null || res.next < 1 || res.item == null || res.item.getList() == null || res.item.getList().isEmpty()) {
                            nextPage = null;
                        }else{
                            nextPage = String.valueOf(res.next);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed page returns the exception, and the countries already fetched
                        // are not stored.
                        return e;
                    }

                }
                if(gRaws!=null) {
                    // Writes all fetched countries in one transaction, replacing rows that share a
                    // key.
                    daoSession.getGACountryCodeDao().insertOrReplaceInTx(gRaws);
                }
                result = GAHelper.generateList(gRaws, CountryCode.class);
                return result;
            }
        };
        new Thread(ruunable).start();

    }
}
