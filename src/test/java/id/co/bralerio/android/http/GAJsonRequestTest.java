/*
 * Runs the reply-parsing step of GAMasterCountriesRequest directly on UTF-8 bytes, without the
 * network, to check how the status field decides the outcome. Status 1 with data gives a page of
 * countries plus the next page number. Status 2 throws GAStatusFailedException carrying message,
 * code and error, and status 3 throws GAStatusInvalidTokenException. A success without data, or a
 * reply without status, throws GAInvalidReturnValueException.
 */
package id.co.bralerio.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import id.co.bralerio.android.data.CountryCodeList;
import id.co.bralerio.android.http.result.GAPaginationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reply envelope {status, data, message, code, error} as every API request reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class GAJsonRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private GAPaginationResult<CountryCodeList> reply(String json) throws Exception {
        // The second constructor argument is "1"; only onProcessData is called, so nothing is sent
        // over the network.
        return new GAMasterCountriesRequest(context, "1").onProcessData(json.getBytes("UTF-8"));
    }

    @Test
    public void pageCarriesItsListAndTheNextPage() throws Exception {
        GAPaginationResult<CountryCodeList> page = reply("{\"status\":1,\"data\":{\"country\":["
                + "{\"id\":\"1\",\"country_code\":\"ID\",\"country_name\":\"Indonesia\",\"country_number\":\"+62\"},"
                + "{\"id\":\"2\",\"country_code\":\"SG\",\"country_name\":\"Singapore\",\"country_number\":\"+65\"}],\"next\":2}}");
        assertEquals(2, page.item.getList().size());
        assertEquals("Singapore", page.item.getList().get(1).getCountryName());
        // next is 2 here; a reply with next 0, as below, marks the last page and may carry an
        // empty list.
        assertEquals(2, page.next);

        GAPaginationResult<CountryCodeList> last = reply("{\"status\":1,\"data\":{\"country\":[],\"next\":0}}");
        assertEquals(0, last.item.getList().size());
        assertEquals(0, last.next);
    }

    @Test
    public void failedStatusCarriesTheServersMessage() throws Exception {
        try {
            reply("{\"status\":2,\"message\":\"Email already registered\",\"code\":\"409\",\"error\":\"email_taken\"}");
            // fail() is reached only when no exception was thrown; the catch then checks that each
            // server field was copied onto the exception.
            fail();
        } catch (GAStatusFailedException e) {
            assertEquals("Email already registered", e.getMessage());
            assertEquals("409", e.getCode());
            assertEquals("email_taken", e.getError());
        }
    }

    @Test(expected = GAStatusInvalidTokenException.class)
    public void statusThreeIsAnInvalidToken() throws Exception {
        reply("{\"status\":3,\"message\":\"token expired\"}");
    }

    @Test(expected = GAInvalidReturnValueException.class)
    public void successWithoutDataIsInvalid() throws Exception {
        reply("{\"status\":1}");
    }

    @Test(expected = GAInvalidReturnValueException.class)
    public void replyWithoutStatusIsInvalid() throws Exception {
        reply("{\"data\":{}}");
    }
}
