/*
 * Builds a paginated request for the provinces of a country on the location-aware base request.
 * The constructor adds country_code only when it is given and always adds page.
 * onProcessSuccessData parses the whole response into a pagination result whose list is read under
 * "province", and getCacheControl allows caching the reply.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.ProvinceList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

public class GAMasterProvinceRequest extends GABasicLocationRequest<GAPaginationResult<ProvinceList>> {
    
    private static final String KEY_PROVINCE = "province";
    
    private static final String POST_COUNTRY_CODE = "country_code";
    private static final String POST_PAGE = "page";
    
    public GAMasterProvinceRequest(Context context, String countryCode, String page, Location currentLocation) throws Exception {
        super(GAPaginationResult.class,
                context,
                context.getResources().getString(R.string.api_path_master_province),
                currentLocation);
        
        if (!TextUtils.isEmpty(countryCode)) {
            addQuery(POST_COUNTRY_CODE, countryCode);
        }
        
        // A null or empty page becomes "1", so the first page is fetched when none is chosen.
        if (!TextUtils.isEmpty(page)) {
            addQuery(POST_PAGE, page);
        } else {
            addQuery(POST_PAGE, "1");
        }
    }

    @Override
    protected GAPaginationResult<ProvinceList> onProcessSuccessData(JSONObject obj) throws Exception {
        // The anonymous subclass only overrides getListKey, returning "province" so the shared
        // pagination parser knows which key holds the list.
        GAPaginationResult<ProvinceList> result = new GAPaginationResult<ProvinceList>(ProvinceList.class) {
            
            @Override
            protected String getListKey() {
                return KEY_PROVINCE;
            }
        };
        result.parse(obj);
        
        return result;
    }
    
    @Override
    public String getCacheControl() {
        return "max-age:86400, no-transform";
    }
}
