/*
 * Sends an order id through the authenticated base request and returns the server's success flag.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;

import org.json.JSONObject;

public class GAOrderFreeRequest extends GABasicAuthRequest<Boolean> {

    private static final String KEY_STATUS = "status";
    private static final String KEY_SUCCESS = "success";
    
    private static final String POST_ORDER_ID = "order_id";
    
    public GAOrderFreeRequest(Context context, String orderId, Location currentLocation) throws Exception {
        super(Boolean.class,
                context,
                context.getResources().getString(R.string.api_path_create_order_free),
                currentLocation);
        
        // With a null or empty id, no order_id field is sent at all.
        if (!TextUtils.isEmpty(orderId)) {
            addQuery(POST_ORDER_ID, orderId);
        }
    }
    
    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception {
        // Reads status.success from the given object; {"status":{"success":true}} returns true,
        // and a missing key makes getJSONObject or getBoolean throw.
        return obj.getJSONObject(KEY_STATUS).getBoolean(KEY_SUCCESS);
    }
}
