/*
 * Sends a POST that orders a cart and returns the payment token and order id for it. The
 * constructor adds each form field only when its value is present, so an empty cart token or
 * voucher code, a null contact or an empty ticket list is left out of the request rather than sent
 * blank. The base class posts the fields, and onProcessSuccessData then copies the two values from
 * the reply object into a map under the same keys.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.data.TicketListDraft;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Places the order of a cart and asks for its payment token. The result holds "token_id" and
 * "order_id".
 */
public class GAGetVeritransToken extends GAJSONAuthRequest<HashMap<String, String>> {
    private static final String KEY_TOKEN_ID = "token_id";
    private static final String KEY_ORDER_ID = "order_id";

    private static final String POST_CART_TOKEN = "cart_token";
    private static final String POST_VOUCHER_CODE = "voucher_code";
    private static final String POST_CONTACT = "contact";
    private static final String POST_TICKET_SUMMARY = "ticket_summary";

    public GAGetVeritransToken(Context context, String cartToken, String voucherCode, Contact contact, TicketListDraft summary, Location currentLocation) throws Exception {
        super(HashMap.class, context, context.getResources().getString(R.string.api_path_get_veritrans_token), currentLocation);

        if (!TextUtils.isEmpty(cartToken)) {
            addQuery(POST_CART_TOKEN, cartToken);
        }

        if (!TextUtils.isEmpty(voucherCode)) {
            addQuery(POST_VOUCHER_CODE, voucherCode);
        }

        if (contact != null) {
            // The contact goes as its toString() text; VeritransStorage parses that same text as a
            // JSON object.
            addQuery(POST_CONTACT, contact.toString());
        }

        // The ticket summary is sent as a JSON array string only when its list has at least one
        // entry.
        if (summary != null && summary.getList() != null && !summary.getList().isEmpty()) {
            addQuery(POST_TICKET_SUMMARY, summary.toJSONArray().toString());
        }
    }

    @Override
    public String getHTTPType() {
        return "POST";
    }

    @Override
    protected HashMap<String, String> onProcessSuccessData(JSONObject obj) throws Exception {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put(KEY_TOKEN_ID, obj.getString(KEY_TOKEN_ID));
        result.put(KEY_ORDER_ID, obj.getString(KEY_ORDER_ID));
        return result;
    }
}
