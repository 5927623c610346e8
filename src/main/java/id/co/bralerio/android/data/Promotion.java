/*
 * Describes one promotion code: its code, coupon type, discount, expiry time and list of terms.
 * parse reads them from server JSON and toString writes them back. The expiry travels as Unix
 * seconds and is kept as a Date in milliseconds. Each term is a nested object that Term.parse
 * reads and Term.toString writes back.
 */
package id.co.bralerio.android.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion (voucher) code: coupon type "value" means a fixed discount amount, any other type a
 * percentage of the sub-total. expired is Unix seconds in JSON.
 */
public class Promotion implements Parseable {
    private static final String KEY_CODE = "code";
    private static final String KEY_COUPON_TYPE = "coupon_type";
    private static final String KEY_DISCOUNT = "discount";
    private static final String KEY_EXPIRED = "expired";
    private static final String KEY_TERMS = "terms";

    private String code;
    private String couponType;
    private long discount;
    private Date expired;
    private List<Term> terms;

    public String getCode() {
        return code;
    }

    public String getCouponType() {
        return couponType;
    }

    public long getDiscount() {
        return discount;
    }

    public Date getExpired() {
        return expired;
    }

    public List<Term> getTerms() {
        return terms;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_CODE)) {
                    code = obj.getString(KEY_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_COUPON_TYPE)) {
                    couponType = obj.getString(KEY_COUPON_TYPE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_DISCOUNT)) {
                    // discount is a whole number, so getLong on a fractional value such as 12.5
                    // keeps only 12.
                    discount = obj.getLong(KEY_DISCOUNT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_EXPIRED)) {
                    // Seconds become milliseconds, so 1600000000 becomes 1600000000000 in the
                    // Date.
                    expired = new Date(obj.getLong(KEY_EXPIRED) * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_TERMS)) {
                    // The terms list is created only when the key is present, so a promotion
                    // without terms keeps a null list, not an empty one.
                    JSONArray array = obj.getJSONArray(KEY_TERMS);
                    terms = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Term t = new Term();
                        // getJSONObject throws on an element that is not an object. The catch then
                        // ends the loop, leaving terms with only the elements before it.
                        t.parse(array.getJSONObject(i));
                        terms.add(t);
                    }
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
            obj.put(KEY_CODE, code != null ? code : JSONObject.NULL);
            obj.put(KEY_COUPON_TYPE, couponType != null ? couponType : JSONObject.NULL);
            // discount is always written, as 0 when none was read.
            obj.put(KEY_DISCOUNT, discount);
            // Dividing by 1000 drops the milliseconds and gives the whole seconds that parse
            // expects.
            obj.put(KEY_EXPIRED, expired != null ? expired.getTime() / 1000 : JSONObject.NULL);
            // With null terms the key is left out rather than written as null. parse then leaves
            // terms null, so the round trip holds.
            if (terms != null) {
                JSONArray array = new JSONArray();
                for (Term t : terms) {
                    array.put(new JSONObject(t.toString()));
                }
                obj.put(KEY_TERMS, array);
            }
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
