/*
 * Parses a cart response into a sub-total, a total, an AdditionalList of charge lines and an
 * optional Promotion, each key in its own try block so one bad value does not stop the rest.
 * toString renders all of it back as indented JSON, with the nested parts included.
 */
package id.co.bralerio.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Priced cart of an order: ticket sub-total, total, extra charges and the applied promotion (null
 * before a voucher is used).
 */
public class Cart implements Parseable {
    private static final String KEY_SUB_TOTAL = "sub_total";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_ADDITIONAL = "additional";
    private static final String KEY_PROMOTIONS = "promotions";

    /**
     * 0.0 when the key is missing or JSON null; total follows the same rule.
     */
    private double subTotal;
    private double total;
    private AdditionalList additional;
    private Promotion promotions;

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public AdditionalList getAdditional() {
        return additional;
    }

    public Promotion getPromotions() {
        return promotions;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_SUB_TOTAL)) {
                    subTotal = obj.getDouble(KEY_SUB_TOTAL);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_TOTAL)) {
                    setTotal(obj.getDouble(KEY_TOTAL));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_ADDITIONAL)) {
                    additional = new AdditionalList();
                    // The raw array goes to AdditionalList.parse, which builds the Additional
                    // entries.
                    additional.parse(obj.getJSONArray(KEY_ADDITIONAL));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PROMOTIONS)) {
                    // A new Promotion is created only when the key holds a value; otherwise
                    // promotions keeps its earlier value, which is null on a fresh cart.
                    promotions = new Promotion();
                    promotions.parse(obj.getJSONObject(KEY_PROMOTIONS));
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
            obj.put(KEY_SUB_TOTAL, subTotal);
            obj.put(KEY_TOTAL, total);
            // Nested parts that are null are left out of the output rather than written as null,
            // unlike the two totals, which are always present.
            if (additional != null)
                obj.put(KEY_ADDITIONAL, additional.toJSONArray());
            if (promotions != null)
                obj.put(KEY_PROMOTIONS, new JSONObject(promotions.toString()));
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
