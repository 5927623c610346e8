/*
 * Creates an order from ticket ids as an authenticated POST and parses the whole reply object into
 * a CartReturn.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CartReturn;

import java.util.List;

import org.json.JSONObject;

public class GACreateOrder extends GABasicAuthRequest<CartReturn> {

    private static final String POST_TICKET = "ticket[]";

    public GACreateOrder(Context context, List<String> ids, Location currentLocation) throws Exception {
        super(CartReturn.class, context, context.getResources().getString(R.string.api_path_create_order), currentLocation);
        // addQuery is called once with "ticket[]" for each id, in list order and duplicates
        // included; a null or empty list adds none.
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                addQuery(POST_TICKET, id);
            }
        }
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected CartReturn onProcessSuccessData(JSONObject obj) throws Exception {
        // Unlike most requests here, parse receives the top-level object rather than a nested key.
        CartReturn result = new CartReturn();
        result.parse(obj);
        return result;
    }
}
