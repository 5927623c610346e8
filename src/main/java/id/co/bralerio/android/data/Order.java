/*
 * Holds one order's id, purchase time and status; parse reads them from server JSON and toString
 * writes them back. The purchase time travels as whole Unix seconds in JSON and is kept as a Date
 * in milliseconds, so parse multiplies by 1000 and toString divides by 1000.
 */
package id.co.bralerio.android.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order of a booked activity: id, purchase date (Unix seconds in JSON) and status ("pending",
 * "purchased").
 */
public class Order implements Parseable {
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_PURCHASED_DATE = "purchased_date";
    private static final String KEY_STATUS = "status";

    private String orderId;
    private Date purchasedDate;
    private String status;

    public String getOrderId() {
        return orderId;
    }

    public Date getPurchasedDate() {
        return purchasedDate;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                if (!obj.isNull(KEY_ORDER_ID)) {
                    orderId = obj.getString(KEY_ORDER_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_PURCHASED_DATE)) {
                    // Seconds become milliseconds, so 1500000000 becomes 1500000000000. The
                    // multiplication is done in long, so it does not overflow for values like
                    // this.
                    purchasedDate = new Date(obj.getLong(KEY_PURCHASED_DATE) * 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!obj.isNull(KEY_STATUS)) {
                    status = obj.getString(KEY_STATUS);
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
            obj.put(KEY_ORDER_ID, orderId != null ? orderId : JSONObject.NULL);
            // Integer division drops the milliseconds, so 1500000000999 ms is written as
            // 1500000000 and parse and toString agree on whole seconds.
            obj.put(KEY_PURCHASED_DATE, purchasedDate != null ? purchasedDate.getTime() / 1000 : JSONObject.NULL);
            // The status is written as it came, without being checked against any set of values.
            obj.put(KEY_STATUS, status != null ? status : JSONObject.NULL);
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
