/*
 * Parses an order-creation response into a cart token, two expiry numbers and a nested Cart, and
 * renders them back as indented JSON. Each key has its own try block, and a missing or null key
 * leaves its field at the default: null, or 0 for the numbers.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of creating an order: the cart, its token, the seconds left to pay (expiry) and the
 * moment it expires (expiryDate, Unix seconds).
 */
public class CartReturn implements Parseable {
    private static final String KEY_CART_TOKEN = "cart_token";
    private static final String KEY_EXPIRY = "expiry";
    private static final String KEY_EXPIRY_DATE = "expiry_date";
    private static final String KEY_CART = "cart";

    /**
     * The fields are public and can be set directly as well as by parse; only cart also has a
     * getter.
     */
    public String cartToken;
    /**
     * Stays 0 when the key is missing or JSON null; expiryDate follows the same rule.
     */
    public long expiry;
    public long expiryDate;
    public Cart cart;

    public Cart getCart() {
        return cart;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_CART_TOKEN)) {
                    cartToken = obj.getString(KEY_CART_TOKEN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EXPIRY)) {
                    expiry = obj.getLong(KEY_EXPIRY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EXPIRY_DATE)) {
                    expiryDate = obj.getLong(KEY_EXPIRY_DATE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_CART)) {
                    cart = new Cart();
                    // A fresh Cart replaces any earlier one and reads the nested object through
                    // Cart.parse.
                    cart.parse(obj.getJSONObject(KEY_CART));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_CART_TOKEN, cartToken != null ? cartToken : JSONObject.NULL);
            obj.put(KEY_EXPIRY, expiry);
            obj.put(KEY_EXPIRY_DATE, expiryDate);
            // The cart is embedded by parsing its own toString output back into an object. If that
            // text is not JSON, the exception is caught and the cart key is left out.
            if (cart != null)
                obj.put(KEY_CART, new JSONObject(cart.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s;
        try {
            s = obj.toString(3);
        } catch (JSONException e) {
            e.printStackTrace();
            s = super.toString();
        }
        return s;
    }
}
