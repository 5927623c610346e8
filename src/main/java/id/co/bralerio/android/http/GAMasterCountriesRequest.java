/*
 * Requests one page of countries and parses it into a GAPaginationResult whose list is read from
 * the "country" key. A null or empty page number is sent as "1", so the first call can pass null.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CountryCodeList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.json.JSONObject;

/**
 * Requests one page of the master country list.
 */
public class GAMasterCountriesRequest extends GAJsonRequest<GAPaginationResult<CountryCodeList>> {

    private static final String KEY_COUNTRY = "country";

    private static final String POST_PAGE = "page";

    public GAMasterCountriesRequest(Context context, String page) {
        super(GAPaginationResult.class, context, context.getResources().getString(R.string.api_path_master_country));

        if (!TextUtils.isEmpty(page)) {
            addQuery(POST_PAGE, page);
        } else {
            addQuery(POST_PAGE, "1");
        }
    }

    @Override
    protected GAPaginationResult<CountryCodeList> onProcessSuccessData(JSONObject obj) throws Exception {
        // The anonymous subclass only names the list key; parse fills item from that array and
        // next from the reply's "next".
        GAPaginationResult<CountryCodeList> result = new GAPaginationResult<CountryCodeList>(CountryCodeList.class) {

            @Override
            protected String getListKey() {
                return KEY_COUNTRY;
            }
        };
        result.parse(obj);

        return result;
    }

    @Override
    public String getCacheControl() {
        // This Cache-Control value carries a max-age of 86400 seconds, which is one day.
        return "max-age:86400, no-transform";
    }
}
