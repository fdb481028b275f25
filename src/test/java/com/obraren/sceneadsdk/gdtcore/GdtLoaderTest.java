/*
 * Tests the GDT loader's server-to-server bidding: the bid request contents, pricing, win and loss
 * notices, fallback to the next layer, and the loader without server bidding. Some tests load a
 * position through AdWorker, wait for the listener's first loaded or failed event, then show the
 * ad and read the ad_show event the SDK passed to the callback given to TestSdk. Others build a
 * bidding group and a waterfall group by hand and load them in a chosen order. Notices and ad
 * errors are read from the stub's records by polling, because they arrive asynchronously.
 */
package com.obraren.sceneadsdk.gdtcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderBiddingStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.ParameterAdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.device.Md5Utils;
import com.qq.e.comm.managers.GDTAdSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class GdtLoaderTest {

    private static final String BID = "/commerce_xmustang_service/api/adx/bid/gdtPrice";

    /** the ad_show events the SDK hands the app */
    private final List<JSONObject> shows = Collections.synchronizedList(new ArrayList<>());
    /**
     * These are synchronized lists because SDK callbacks and the test thread both use them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final SimpleAdListener listener = new SimpleAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(String msg) {
            events.add("failed " + msg);
        }
    };
    private StubServer stub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Of all the events the SDK reports, only ad_show is kept.
        stub = TestSdk.start((context, eventName, json) -> {
            if ("ad_show".equals(eventName)) {
                shows.add(json);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private AdWorker load(String position) {
        // Clearing first makes the wait end on this load's first event, not an older one.
        events.clear();
        AdWorker worker = new AdWorker(activity, new SceneAdRequest(position), new AdWorkerParams());
        worker.setAdListener(listener);
        worker.load();
        Await.until(() -> !events.isEmpty());
        return worker;
    }

    private JSONObject show(AdWorker worker) {
        shows.clear();
        worker.show(activity);
        // Idling the main looper runs the posted show, so the ad_show event is collected before
        // index 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shows.get(0);
    }

    private Map<String, String> notice(String path) {
        // Polls until the stub has recorded the notice, then returns the query parameters of the
        // first one.
        Await.until(() -> !stub.calls(path).isEmpty());
        return stub.calls(path).get(0).query;
    }

    /** the messages of the ad errors reported for a placement, once there are this many */
    private List<String> adErrors(String adId, int count) {
        List<String> messages = new ArrayList<>();
        Await.until(() -> {
            messages.clear();
            // Each poll copies the stub's list and rebuilds the matches from scratch, so the count
            // is exact and iteration is unaffected by errors still arriving.
            for (JSONObject error : stub.adErrors.toArray(new JSONObject[0])) {
                if (adId.equals(error.optString("adId"))) {
                    messages.add(error.optString("message"));
                }
            }
            return messages.size() == count;
        });
        return messages;
    }

    @Test
    public void s2sBidPricesTheLoaderInYuanAndItsShowSendsTheWinNotice() throws Exception {
        AdWorker worker = load("t_gdt_s2s");
        assertEquals("[loaded]", events.toString());
        JSONObject bid = stub.calls(BID).get(0).json();
        // The bid carries the GDT tag id, the GDT app id from the params and the buyer id from the
        // GDT manager.
        assertEquals("gdt_reward_1", bid.getJSONArray("imp").getJSONObject(0).getString("tagid"));
        assertEquals("gdt-app", bid.getJSONObject("app").getString("id"));
        assertEquals(GDTAdSdk.getGDTAdManger().getBuyerId(), bid.getJSONObject("ext").getString("buyer_id"));

        JSONObject shown = show(worker);
        assertEquals("gdt_reward_1", shown.getString("ad_source_id"));
        // the bid's 350 fen, above the waterfall's 3.0
        assertEquals(3.5, shown.getDouble("ecpm"), 0);
        // the waterfall's 3.0 plus winPrice 0.01, cut to whole yuan, in fen
        Map<String, String> win = notice("/notice/win");
        assertEquals("gdt_reward_1", win.get("tagid"));
        assertEquals("300", win.get("price"));
    }

    @Test
    public void withoutAnIdInTheParamsTheSourceStartsAndBidsWithTheServersDynamicId() throws Exception {
        SceneAdSdk.getParams().setGdtAppId(null);
        // the GDT SDK not yet started in this process
        GDTAdSdk.init(activity, null);
        AdWorker worker = load("t_gdt_dynamic");
        assertEquals("[loaded]", events.toString());
        // With no id in the params, the app id in the bid comes from the server's answer for this
        // position.
        assertEquals("gdt-dynamic", stub.calls(BID).get(0).json().getJSONObject("app").getString("id"));
        assertEquals("gdt_reward_1", show(worker).getString("ad_source_id"));
    }

    @Test
    public void aNoBidOrAFailedBidRequestFailsTheLoaderAndTheNextLayerLoads() throws Exception {
        // The no-bid fails the GDT layer, and csj_fill_b from the next layer is the one shown.
        assertEquals("csj_fill_b", show(load("t_gdt_nobid")).getString("ad_source_id"));
        // The error carries the stub's no-bid reason 2 as its code.
        assertEquals("2-s2s请求失败，s2s获取价格失败", adErrors("gdt_reward_nobid", 1).get(0));

        // Under this route the bid request fails, so the GDT layer fails again and the next layer
        // fills.
        ServerSettings.commerceHost = stub.baseUrl() + "/down";
        assertEquals("csj_fill_b", show(load("t_gdt_nobid")).getString("ad_source_id"));
        assertTrue(adErrors("gdt_reward_nobid", 2).get(1).startsWith("504-s2s请求失败"));
        // The count stays at 1 from the first load because the failed request never reached the
        // stub's bid route.
        assertEquals(1, stub.calls(BID).size());
        // commerceHost is static, so all hosts are pointed back at the stub for later tests.
        ServerSettings.pointAllHostsAt(stub.baseUrl());
    }

    private AdLoaderBiddingStratifyGroup bidding;
    private AdLoaderStratifyGroup waterfall;
    private AdLoader gdt;
    private AdLoader csj;

    /** a GDT S2S loader bidding against a waterfall that fills at 1.2, the bid's own price */
    private void buildGroups() {
        // Both groups share one parameter, so they serve the same position; linking the waterfall
        // to the bidding group lets the bid be compared with the waterfall's fill.
        ParameterAdLoaderStratifyGroup parameter = TestSdk.layerParameter(activity, "t_gdt_group", listener);
        bidding = new AdLoaderBiddingStratifyGroup(parameter);
        waterfall = new AdLoaderStratifyGroup(parameter);
        // Each group waits up to 3000 ms for its best loader.
        bidding.setBestWaiting(3000);
        waterfall.setBestWaiting(3000);
        waterfall.setAdLoaderBiddingStratifyGroup(bidding);
        gdt = TestSdk.loader(activity, listener, "t_gdt_group", "GDT", "gdt_reward_2", 5, null);
        csj = TestSdk.loader(activity, listener, "t_gdt_group", "CSJ", "csj_fill_b", 0, 1.2);
        bidding.addAdLoader(gdt);
        waterfall.addAdLoader(csj);
        // Clearing here means only events from the groups count.
        events.clear();
    }

    @Test
    public void aComparedEcpmAtTheS2sPriceFailsItBeforeTheFillAndSendsTheLossNotice() {
        buildGroups();
        bidding.load();
        // the bid's 120 fen is taken; the ad itself fills 1000 ms later
        Await.until(() -> gdt.getEcpm() == 1.2);
        // the waterfall fills at 1.2 meanwhile: a tie loses
        waterfall.load();
        Await.until(() -> !events.isEmpty());
        // Code 505 means the bid was compared and lost before the GDT ad itself filled.
        assertEquals("505-S2S未填充前竞价失败", adErrors("gdt_reward_2", 1).get(0));
        Map<String, String> loss = notice("/notice/loss");
        // The loss notice names the winner by the MD5 of its source name, with reason 1 and the
        // winner's 1.2 cut to whole yuan: 1 yuan, or 100 fen.
        assertEquals(Md5Utils.MD5Encode("CSJ"), loss.get("seat"));
        assertEquals("1", loss.get("reason"));
        assertEquals("100", loss.get("price"));

        // Advancing the main looper 2 s lets the GDT loader's delayed fill happen; it adds no
        // second event, and the CSJ loader stays the winner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[loaded]", events.toString());
        assertSame(csj, bidding.getSucceedLoader());
    }

    @Test
    public void aWaterfallThatFillsBeforeTheS2sPriceStillFailsTheBidAtThatPrice() {
        buildGroups();
        // the bid goes out, and the waterfall fills before its answer
        waterfall.load();
        Await.until(() -> !events.isEmpty());
        assertEquals("505-S2S未填充前竞价失败", adErrors("gdt_reward_2", 1).get(0));
        assertEquals("[loaded]", events.toString());
        assertSame(csj, bidding.getSucceedLoader());
    }

    @Test
    public void withoutServerBiddingTheLoaderLoadsStraightAtItsConfiguredEcpm() throws Exception {
        // Position t_gdt_c2s has no server bidding, so the loader loads directly.
        JSONObject shown = show(load("t_gdt_c2s"));
        assertEquals("gdt_express", shown.getString("ad_source_id"));
        // the configured 6.0 (not the network's 100 fen) beats the waterfall's 5.0
        assertEquals(6.0, shown.getDouble("ecpm"), 0);
        // No bid request was sent at all.
        assertTrue(stub.calls(BID).isEmpty());
    }
}
