/*
 * Applies a voucher code to the cart named by a cart token through an authenticated request to the
 * redeem-voucher endpoint, returning the Cart parsed from the reply's "cart" object.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Cart;

import org.json.JSONObject;

public class GAUseVoucherOrderRequest extends GABasicAuthRequest<Cart> {

    private static final String KEY_CART = "cart";

    private static final String POST_CART_TOKEN = "cart_token";
    private static final String POST_VOUCHER_CODE = "voucher_code";

    public GAUseVoucherOrderRequest(Context context, String cartToken, String voucherCode, Location currentLocation) throws Exception {
        super(Cart.class, context, context.getResources().getString(
                R.string.api_path_redeem_voucher), currentLocation);

        // A blank token or code is left out rather than rejected, so the server receives only the
        // values that are present.
        if (!TextUtils.isEmpty(cartToken))
            addQuery(POST_CART_TOKEN, cartToken);

        if (!TextUtils.isEmpty(voucherCode))
            addQuery(POST_VOUCHER_CODE, voucherCode);

    }

    @Override
    protected Cart onProcessSuccessData(JSONObject obj) throws Exception {

        // Unlike the list requests, a missing cart does not become null: getJSONObject throws
        // JSONException.
        JSONObject objCart = obj.getJSONObject(KEY_CART);
        Cart result = new Cart();
        result.parse(objCart);
        return result;

    }

}
