/*
 * Keeps the state of a payment in progress by turning its public fields into one JSON object under
 * a fixed storage key and back. AbstractStorage decides when to load and save; onParseData and
 * onSaveData are the two halves of that mapping and must use the same keys. Contact and cart are
 * stored as nested objects built from their toString() text and read back with their own parse
 * methods.
 */
package id.co.bralerio.android.storage;

import android.content.Context;

import com.aldadex.lib.util.AbstractStorage;

import id.co.bralerio.android.data.Cart;
import id.co.bralerio.android.data.Contact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists the payment under way: token, order id, contact, cart and payment method.
 */
public class VeritransStorage extends AbstractStorage {
    private static final String FILENAME = "bralerio:storage:veritrans";
    private static final String KEY_VERITRANS_TOKEN = "veritrans_token";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_CART = "cart";
    private static final String KEY_PAYMENT_METHOD = "payment_method";

    public String veritransToken;
    public String orderId;
    public Contact contact;
    public Cart cart;
    public int paymentMethod;

    public VeritransStorage(Context context) {
        super(context);
    }

    @Override
    protected String getStorageKey() {
        return FILENAME;
    }

    @Override
    protected void onParseData(JSONObject obj) throws JSONException {
        // Each field is read only when its key is present and non-null, so a key absent from the
        // saved object leaves that field's current value untouched.
        if (!obj.isNull(KEY_VERITRANS_TOKEN)) {
            veritransToken = obj.getString(KEY_VERITRANS_TOKEN);
        }
        if (!obj.isNull(KEY_ORDER_ID)) {
            orderId = obj.getString(KEY_ORDER_ID);
        }
        if (!obj.isNull(KEY_CONTACT)) {
            contact = new Contact();
            contact.parse(obj.getJSONObject(KEY_CONTACT));
        }
        if (!obj.isNull(KEY_CART)) {
            cart = new Cart();
            cart.parse(obj.getJSONObject(KEY_CART));
        }
        // A missing payment method reads as 0.
        paymentMethod = obj.optInt(KEY_PAYMENT_METHOD);
    }

    @Override
    protected JSONObject onSaveData() throws JSONException {
        JSONObject obj = new JSONObject();
        // Null fields are left out rather than written as JSON null, so on the next parse their
        // keys are skipped.
        if (veritransToken != null) {
            obj.put(KEY_VERITRANS_TOKEN, veritransToken);
        }
        if (orderId != null) {
            obj.put(KEY_ORDER_ID, orderId);
        }
        if (contact != null) {
            // Re-parsing toString() stores the contact as a nested object rather than a quoted
            // string; that text must be a JSON object or this throws JSONException.
            obj.put(KEY_CONTACT, new JSONObject(contact.toString()));
        }
        if (cart != null) {
            obj.put(KEY_CART, new JSONObject(cart.toString()));
        }
        // The payment method is always written, so a saved 0 and a never-set value look the same
        // after loading.
        obj.put(KEY_PAYMENT_METHOD, paymentMethod);
        return obj;
    }
}
