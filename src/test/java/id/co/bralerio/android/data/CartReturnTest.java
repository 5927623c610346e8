/*
 * Checks that a CartReturn parsed from server JSON can be turned into text with toString and
 * parsed again without losing any field, including the nested cart, its fee list and its promotion
 * with terms.
 */
package id.co.bralerio.android.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartReturnTest {

    @Test
    public void cartReturnSurvivesTheTripThroughAnIntentExtra() throws Exception {
        // The order screens get the created cart as CartReturn.toString() text and parse it back.
        CartReturn server = new CartReturn();
        // Times arrive in seconds. expiry_date is kept as the raw number, while the promotion's
        // expired becomes a Date in milliseconds, 1702592000 turning into 1702592000000.
        server.parse(new JSONObject("{\"cart_token\":\"abc\",\"expiry\":900,\"expiry_date\":1700000900,"
                + "\"cart\":{\"sub_total\":150000,\"total\":155390,"
                + "\"additional\":[{\"title\":\"Admin Fee\",\"value\":5390}],"
                + "\"promotions\":{\"code\":\"KIDS10\",\"coupon_type\":\"percent\",\"discount\":10,"
                + "\"expired\":1702592000,\"terms\":[{\"type\":\"t\",\"message\":\"once per user\"}]}}}"));

        CartReturn extra = new CartReturn();
        // The second parse reads toString's output, so toString has to write the same keys the
        // parser reads, at the same nesting.
        extra.parse(new JSONObject(server.toString()));

        assertEquals("abc", extra.cartToken);
        assertEquals(900, extra.expiry);
        assertEquals(1700000900L, extra.expiryDate);
        Cart cart = extra.getCart();
        assertEquals(150000, cart.getSubTotal(), 0);
        assertEquals(155390, cart.getTotal(), 0);
        // The test reads the one fee, 5390, and the totals exactly as sent; sub_total 150000 plus
        // the fee is 155390, but nothing here adds them up.
        assertEquals("Admin Fee", cart.getAdditional().getList().get(0).getTitle());
        assertEquals(5390, cart.getAdditional().getList().get(0).getValue(), 0);
        assertEquals("KIDS10", cart.getPromotions().getCode());
        assertEquals("percent", cart.getPromotions().getCouponType());
        assertEquals(10, cart.getPromotions().getDiscount(), 0);
        assertEquals(1702592000000L, cart.getPromotions().getExpired().getTime());
        assertEquals("once per user", cart.getPromotions().getTerms().get(0).getMessage());
    }
}
