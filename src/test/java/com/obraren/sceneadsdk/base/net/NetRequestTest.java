/*
 * Exercises the SDK's request builders and the S2S bidding controller against a local StubServer
 * started by TestSdk. Each test sends one request, waits with Await until the shared result
 * reference is filled by the success or the fail listener, and then checks that result together
 * with the calls the stub recorded. The tests overwrite the process-wide signing secret and AES
 * key in ServerSettings, so setUp saves both and tearDown restores them before stopping the stub.
 */
package com.obraren.sceneadsdk.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.bidding.S2SNetController;
import com.obraren.sceneadsdk.bidding.entry.S2SResultResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The success listener (parsed body or raw text) and the fail listener (error or message) both
     * write here, so a non-null value means the request finished, whichever way it went.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private StubServer stub;
    private String secret;
    private String key;

    @Before
    public void setUp() throws Exception {
        secret = ServerSettings.signSecret;
        key = ServerSettings.aesKey;
        stub = TestSdk.start(null);
    }

    @After
    public void tearDown() {
        ServerSettings.signSecret = secret;
        ServerSettings.aesKey = key;
        stub.stop();
    }

    private String bidUrl() {
        // The stub records these calls under the service prefix, which is why the tests look them
        // up by /commerce_xmustang_service alone.
        return NetSeverUtils.getUrl(NetSeverUtils.getCommerceHost(), "commerce_xmustang_service", "/api/adx/bid/gdtPrice");
    }

    private JSONObject bidRequest(String tagId) throws Exception {
        return new JSONObject().put("app", new JSONObject().put("id", "app1"))
                .put("imp", new JSONArray().put(new JSONObject().put("tagid", tagId)))
                .put("ext", new JSONObject().put("buyer_id", "buyer"));
    }

    /**
     * The raw cast lets the wildcard builder chain its fluent setters; both listeners write the
     * same reference, so the wait below ends on success and on failure alike.
     */
    private void send(AbstractNetRequest.AbstractNetRequestBuilder<?, ?> builder, String url, JSONObject data) {
        ((AbstractNetRequest.AbstractNetRequestBuilder) builder).Url(url).Json(data)
                .Success(result::set).Fail(result::set).build().request();
        Await.until(() -> result.get() != null);
    }

    @Test
    public void securityRequestRoundTripsThroughTheStub() throws Exception {
        send(SecurityNetRequest.requestBuilder(app), bidUrl(), bidRequest("gdt_reward_1"));
        JSONObject data = (JSONObject) result.get();
        JSONObject bid = data.getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0);
        // The stub prices tag gdt_reward_1 at 350, and the price comes back as a string.
        assertEquals("350", bid.getString("price"));
        StubServer.Call call = stub.calls("/commerce_xmustang_service").get(0);
        // the device id travels sealed in signatureD, not in plain text
        assertTrue(call.header.has("signatureD"));
        assertFalse(call.header.has("deviceId"));
    }

    @Test
    public void serverCodeReachesTheErrorListenerWithItsMessage() throws Exception {
        // A secret the stub does not share makes it reject the signature, and its code and message
        // arrive as a StarbabaServerError rather than as a network error.
        ServerSettings.signSecret = "another-secret";
        send(SecurityNetRequest.requestBuilder(app), bidUrl(), bidRequest("gdt_reward_1"));
        StarbabaServerError error = (StarbabaServerError) result.get();
        assertEquals(401, error.getErrorCode());
        assertEquals("invalid signature", error.getMessage());
    }

    @Test
    public void aBodyTheStubCannotDecryptFails() throws Exception {
        // no device id, so the header carries nothing sealed and only the body is unreadable
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Sixteen characters is a valid AES-128 key length, so encryption itself succeeds, but
        // with a key the stub does not use.
        ServerSettings.aesKey = "1111111111111111";
        send(SecurityNetRequest.requestBuilder(app), bidUrl(), bidRequest("gdt_reward_1"));
        // the stub answers 400 under its own key, which this client cannot read either
        assertTrue(result.get() instanceof ParseError);
        // The recorded code is the status the stub answered with, which shows the failure came
        // from the server and not from the network.
        assertEquals(400, stub.calls("/commerce_xmustang_service").get(0).code);
    }

    @Test
    public void getRequestReturnsTheRawBody() {
        // A GET with a null body; the success value is the response text as a plain string, not
        // parsed JSON.
        send(GETNetRequest.requestBuilder(app), stub.baseUrl() + "/notice/win?price=12", null);
        assertEquals("ok", result.get());
        assertEquals("12", stub.calls("/notice/win").get(0).query.get("price"));
    }

    @Test
    public void netRequestSendsAJsonArrayBody() {
        JSONArray events = new JSONArray().put("a").put("b");
        NetRequest.requestBuilder(app).Url(bidUrl()).JsonArray(events)
                .Success(result::set).Fail(result::set).build().request();
        Await.until(() -> result.get() != null);
        // The stub records the body exactly as it was sent, so comparing the strings shows the
        // array went out unchanged.
        assertEquals(events.toString(), stub.calls("/commerce_xmustang_service").get(0).data.toString());
        // the bid route needs an object, so the stub answers with a server error code
        assertEquals(500, ((StarbabaServerError) result.get()).getErrorCode());
    }

    @Test
    public void s2sBidIsPricedFromTheFloorsOrRefused() {
        // The bid gets its own reference, so the fail message in result can still be checked to
        // stay null at the end.
        AtomicReference<S2SResultResponse> bid = new AtomicReference<>();
        ICommonRequestListener<S2SResultResponse> listener = new ICommonRequestListener<S2SResultResponse>() {
            @Override
            public void onSuccess(S2SResultResponse response) {
                bid.set(response);
            }

            @Override
            public void onFail(String msg) {
                result.set(msg);
            }
        };
        S2SNetController.getInstance().requestS2SBiddingToken("app1", "gdt_reward_2", "buyer7", listener);
        Await.until(() -> bid.get() != null);
        S2SResultResponse.Seatbid.Bid priced = bid.get().seatbid.get(0).bid.get(0);
        // The stub prices gdt_reward_2 at 120.
        assertEquals("120", priced.price);
        // The notice URLs keep their macro placeholders unfilled for later substitution, and they
        // carry the buyer id passed in.
        assertTrue(priced.nurl.contains("${AUCTION_PRICE}") && priced.nurl.contains("buyer=buyer7"));
        assertTrue(priced.lurl.contains("${AUCTION_SEAT_ID}") && priced.lurl.contains("${AUCTION_LOSS}"));

        // The reset makes the next wait depend on a fresh answer.
        bid.set(null);
        S2SNetController.getInstance().requestS2SBiddingToken("app1", "unknown_slot", "buyer7", listener);
        Await.until(() -> bid.get() != null);
        // A refused slot still reaches onSuccess: it has no seatbid, carries the nbr code "2" and
        // is still given an s2s- token, and the final check shows that onFail never ran.
        assertNull(bid.get().seatbid);
        assertEquals("2", bid.get().nbr);
        assertTrue(bid.get().s2sToken.startsWith("s2s-"));
        assertNull(result.get());
    }
}
