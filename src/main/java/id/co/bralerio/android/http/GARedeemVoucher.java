/*
 * Applies a voucher code to a cart identified by its token, as an authenticated POST, and returns
 * the cart from the reply's "cart" object.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Cart;

import org.json.JSONObject;

public class GARedeemVoucher extends GABasicAuthRequest<Cart> {
    
    private static final String KEY_CART = "cart";
    
    private static final String POST_CART_TOKEN = "cart_token";
    private static final String POST_VOUCHER_CODE = "voucher_code";
    
    /**
     * The constructor is protected, so only subclasses or classes in this package can build the
     * request.
     */
    protected GARedeemVoucher(Context context, String cartToken, String voucherCode, Location currentLocation)
            throws Exception {
        super(Cart.class, 
                context,
                context.getResources().getString(R.string.api_path_redeem_voucher),
                currentLocation);
        
        // Each field is added only when non-empty, so a blank voucher code sends just the cart
        // token.
        if (!TextUtils.isEmpty(cartToken)) {
            addQuery(POST_CART_TOKEN, cartToken);
        }

        if (!TextUtils.isEmpty(voucherCode)) {
            addQuery(POST_VOUCHER_CODE, voucherCode);
        }
    }
    
    @Override
    public String getHTTPType() {
        return "POST";
    }
    
    @Override
    protected Cart onProcessSuccessData(JSONObject obj) throws Exception {
        Cart result = new Cart();
        // getJSONObject throws if "cart" is absent, which fails the request instead of returning
        // an empty Cart.
        result.parse(obj.getJSONObject(KEY_CART));
        
        return result;
    }
}
