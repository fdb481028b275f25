/*
 * Robolectric tests of AdWorker loading and showing against a TestSdk stub server. The server's
 * position configs, named by the t_ ids, set up the layers, bidding ads, timeouts and fills that
 * the test names describe. Each worker records its listener callbacks in events, and the SDK's
 * ad_show events give the placement id actually shown. show() returns that id, or the callback
 * list when nothing was shown. Background threads deliver the stub's answers, so the tests poll
 * with Await or advance the main looper clock in 100 ms steps with short sleeps.
 */
package com.obraren.sceneadsdk.adcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigCenter;
import com.obraren.sceneadsdk.adcore.ad.source.EmptyComponentAdSource;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.csjcore.CSJSource;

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

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class AdWorkerTest {

    private static final String POSITION_CONFIG = "/scenead_core_service/api/ad/config/position";

    /** placement ids of the ads shown, from the ad_show events the SDK hands the app */
    private final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /**
     * Synchronized because the test thread polls the list while callbacks add to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private StubServer stub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Keeps only ad_show events, adding the ad_source_id of each.
        stub = TestSdk.start((context, eventName, json) -> {
            if ("ad_show".equals(eventName)) {
                shown.add(json.optString("ad_source_id"));
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private AdWorker worker(String position) {
        // Each callback adds a short label, such as "failed " plus the message, so whole sequences
        // can be compared as strings.
        AdWorker worker = new AdWorker(activity, new SceneAdRequest(position), new AdWorkerParams());
        worker.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(String msg) {
                events.add("failed " + msg);
            }

            @Override
            public void onAdShowed() {
                events.add("showed");
            }

            @Override
            public void onAdShowFailed() {
                events.add("show failed");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        return worker;
    }

    private AdWorker load(String position) {
        // Clears events and waits for the first callback, loaded or failed, so only this load's
        // result is checked.
        events.clear();
        AdWorker worker = worker(position);
        worker.load();
        Await.until(() -> !events.isEmpty());
        return worker;
    }

    private String show(AdWorker worker) {
        events.clear();
        shown.clear();
        worker.show(activity);
        // Idling the main looper runs the show and its callbacks. Without an ad_show, the callback
        // labels come back instead, for example [show failed].
        shadowOf(Looper.getMainLooper()).idle();
        return shown.isEmpty() ? events.toString() : shown.get(0);
    }

    @Test
    public void firstLayersWinnerLoadsAndShows() {
        // load() returns after the first callback, so a single loaded is expected. Showing then
        // gives the first layer's ad, followed by showed and closed.
        AdWorker worker = load("t_two_layers");
        assertEquals("[loaded]", events.toString());
        assertEquals("csj_fill_a", show(worker));
        assertEquals("[showed, closed]", events.toString());
    }

    @Test
    public void aLayerThatFailsOrTimesOutFallsToTheNext() throws Exception {
        AdWorker worker = load("t_first_fails");
        assertEquals("[loaded]", events.toString());
        assertEquals("csj_fill_b", show(worker));

        events.clear();
        AdWorker slow = worker("t_first_slow");
        slow.load();
        // Two position-config requests, one per worker, confirm that the slow position's config
        // has arrived before the clock is advanced.
        Await.until(() -> stub.calls(POSITION_CONFIG).size() == 2);
        long waited = 0;
        // Advances the looper 100 ms per round, for up to 30 s, and counts the time until the
        // first callback, which the assertion below bounds.
        while (events.isEmpty() && waited < 30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waited += 100;
            Thread.sleep(5);
        }
        // the layer waits 3000 ms (global config of type 6), then loads the next one, well before
        // the slow ad would fill (20 s)
        assertTrue(String.valueOf(waited), waited >= 3000 && waited < 10_000);
        assertEquals("[loaded]", events.toString());
        assertEquals("csj_fill_b", show(slow));
    }

    /** Moves the main looper's clock on, while the stub's answers arrive */
    private static void advance(long millis) throws InterruptedException {
        // Rounds up to whole 100 ms steps, so 35_000 gives 350 rounds.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    @Test
    public void aBiddingLayerPastItsTimeoutTakesTheWaterfallThatReportsAfterIt() throws Exception {
        // the bidding ad takes 20 s; the waterfall's second layer fills after both first layers
        // time out (3000 ms)
        AdWorker worker = worker("t_bid_times_out");
        events.clear();
        worker.load();
        // 10 s is past both 3000 ms layer timeouts but well short of the 20 s bidding ad.
        advance(10_000);
        assertEquals("[loaded]", events.toString());
        assertEquals("csj_fill_b", show(worker));
    }

    @Test
    public void aHeldAdReportedFromTheCacheAtTheTimeoutIsNotReportedAgain() throws Exception {
        // the second ad fills at once but waits for the first, which fails at its own 30 s timeout
        AdWorker worker = worker("t_held_then_timeout");
        events.clear();
        worker.load();
        // 35 s passes the first ad's 30 s timeout. A second loaded report would appear as an extra
        // entry.
        advance(35_000);
        assertEquals("[loaded]", events.toString());
        assertEquals("csj_fill_b", show(worker));
    }

    @Test
    public void aHeadPutIntoAnEmptyLayerIsFollowedByTheLoadersAddedAfterIt() {
        // Builds a layer and four loaders directly with TestSdk helpers, without a worker.
        AdLoaderStratifyGroup layer = new AdLoaderStratifyGroup(TestSdk.layerParameter(activity, "t_layer", null));
        AdLoader[] loaders = new AdLoader[4];
        for (int i = 0; i < loaders.length; i++) {
            loaders[i] = TestSdk.loader(activity, null, "t_layer", "CSJ", "csj_fill_a", 0, 12.0);
        }
        layer.insertFirstAdLoader(loaders[0]);
        layer.addAdLoader(loaders[1]);
        assertEquals(2, layer.getAdLoadersSize());
        // emptied by deleting, then filled the same way
        layer.deleteAdLoader(loaders[0], false);
        layer.deleteAdLoader(loaders[1], false);
        layer.insertFirstAdLoader(loaders[2]);
        layer.addAdLoader(loaders[3]);
        assertEquals(2, layer.getAdLoadersSize());
    }

    @Test
    public void everyLayerFailingReportsFailure() {
        load("t_all_fail");
        // When no layer fills, onAdFailed receives the message "all ad load failed".
        assertEquals("[failed all ad load failed]", events.toString());
    }

    @Test
    public void biddingBeatsTheWaterfallByEcpmAndTiesGoToBidding() {
        // As the position names say, a bidding ad with higher ecpm wins, one with equal ecpm also
        // wins, and one with lower ecpm loses to the waterfall's fill.
        assertEquals("csj_bid_15", show(load("t_bid_wins")));
        assertEquals("csj_bid_10", show(load("t_bid_ties")));
        assertEquals("csj_fill_a", show(load("t_bid_loses")));
    }

    @Test
    public void pushCacheFillsThePoolAndACachedAdShowsOnce() {
        AdWorker preload = worker("t_push_cache");
        preload.loadPushCache();
        Await.until(() -> events.contains("loaded"));
        // the cache mode shows nothing
        assertEquals("[]", show(preload));

        AdWorker worker = load("t_push_cache");
        // Still one config request: the second worker took the ads from the pool, which
        // isCacheMode confirms.
        assertEquals(1, stub.calls(POSITION_CONFIG).size());
        assertTrue(worker.isCacheMode());
        assertEquals("csj_fill_a", show(worker));
        // the shown ad is replaced by the other cached one, then there is none left
        assertEquals("csj_fill_b", show(worker));
        assertEquals("[show failed]", show(worker));

        // a position with bidding ads alone fills the pool too
        AdWorker bidPreload = worker("t_push_bid_only");
        // Cleared by hand because worker(), unlike load(), does not clear events.
        events.clear();
        bidPreload.loadPushCache();
        Await.until(() -> events.contains("loaded"));
        assertEquals("csj_bid_15", show(load("t_push_bid_only")));
    }

    @Test
    public void anItemAtItsShowLimitIsSkipped() {
        // Two loads of the same position show different ads, because the first ad reaches its show
        // limit after one show.
        assertEquals("csj_fill_a", show(load("t_show_limit")));
        assertEquals("csj_fill_b", show(load("t_show_limit")));
    }

    @Test
    public void sourcesComeFromParamsAndDynamicIds() {
        SourceManager manager = SourceManager.getInstance();
        assertTrue(manager.getAdSource("CSJ") instanceof CSJSource);
        boolean[] done = {false};
        // The flag sits in an array so the lambda can set it. The wait ends when the global config
        // callback runs.
        AdConfigCenter.getInstance().requestGlobalConfig(() -> done[0] = true);
        Await.until(() -> done[0]);
        // KuaiShou's id comes from the global config, but its SDK is not in this app
        assertTrue(manager.getAdSource("KUAISHOU") instanceof EmptyComponentAdSource);
        // buildInstance with new params returns the existing instance, and CSJ stays mapped to
        // CSJSource.
        assertSame(manager, SourceManager.buildInstance(new SceneAdParams()));
        assertTrue(manager.getAdSource("CSJ") instanceof CSJSource);
    }
}
