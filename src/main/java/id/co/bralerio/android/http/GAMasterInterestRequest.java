/*
 * Fetches the master interest list: the response's "interest" array is parsed into a new
 * InterestList, and the reply may be cached.
 */
package id.co.bralerio.android.http;

import android.content.Context;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.InterestList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAMasterInterestRequest extends GAJsonRequest<InterestList> {
    
    private static final String KEY_INTEREST = "interest";
    
    public GAMasterInterestRequest(Context context) {
        super(InterestList.class,
                context,
                context.getResources().getString(R.string.api_path_master_interest));
    }

    @Override
    protected InterestList onProcessSuccessData(JSONObject obj) throws Exception {
        // getJSONArray throws if "interest" is missing or not an array, so such a reply fails the
        // request.
        JSONArray array = obj.getJSONArray(KEY_INTEREST);
        InterestList result = new InterestList();
        result.parse(array);
        
        return result;
    }
    
    @Override
    public String getCacheControl() {
        // Under max-age, 86400 seconds is 24 hours.
        return "max-age:86400, no-transform";
    }
}
