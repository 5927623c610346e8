/*
 * Confirms a cart by sending its token, the contact and a ticket summary with the login and
 * location parameters, then reads the confirmation flag from a nested success object. The
 * constructor is protected, so instances come only from subclasses or from this package.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Contact;
import id.co.bralerio.android.data.TicketList;

import org.json.JSONObject;

public class GAConfirmCartRequest extends GAJSONAuthRequest<Boolean> {
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_STATUS = "status";

    private static final String POST_CART_TOKEN = "cart_token";
    private static final String POST_CONTACT = "contact";
    private static final String POST_TICKET_SUMMARY = "ticket_summary";

    protected GAConfirmCartRequest(Context context, String cartToken, Contact contact, TicketList summary, Location currentLocation) throws Exception {
        super(Boolean.class, context, context.getResources().getString(R.string.api_path_confirm_cart), currentLocation);

        if (!TextUtils.isEmpty(cartToken)) {
            addQuery(POST_CART_TOKEN, cartToken);
        }

        // The contact is sent as its toString text and the summary as the string form of its JSON
        // array. A null summary, a null list or an empty list sends no summary.
        if (contact != null) {
            addQuery(POST_CONTACT, contact.toString());
        }

        if (summary != null && summary.getList() != null && !summary.getList().isEmpty()) {
            addQuery(POST_TICKET_SUMMARY, summary.toJSONArray().toString());
        }
    }

    @Override
    protected Boolean onProcessSuccessData(JSONObject obj) throws Exception {
        JSONObject objSuccess = obj.getJSONObject(KEY_SUCCESS);
        return objSuccess.getBoolean(KEY_STATUS);
    }
}
