/*
 * Drives FeedAdDisplaySupport through load, show, hide, close and destroy of a feed ad placed in a
 * FrameLayout of a Robolectric activity. A callback registered with AdManager turns each ad event
 * into a string in events; load clears the list before each request and then waits on it. In these
 * tests position 3001 loads and 3002 fails. showAdView and hideAdView find the ad by the same
 * position that load used.
 */
package com.sytemex.player.displaysupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.sytemex.player.InterFaceAdType;
import com.sytemex.player.R;
import com.sytemex.player.manager.AdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class FeedAdDisplaySupportTest {

    /**
     * Synchronized because ad callbacks may arrive from other threads while Await polls the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private StubServer stub;
    private FrameLayout container;
    private FeedAdDisplaySupport support;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.start(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        AdManager.getInstance().registerAdCallBack(new InterFaceAdType() {
            @Override public void onStartLoad() { }
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdShowed() { events.add("showed"); }
            @Override public void onAdFailed() { events.add("failed"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdClosed(String source) { events.add("closed " + source); }
            @Override public void showInteraAd() { }
            @Override public void showSplashad() { }
            @Override public void showImpelAd() { }
            @Override public void onAdShowFailed() { }
        });
        support = new FeedAdDisplaySupport(container, activity);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Waits for either outcome, then idles the main looper once more so that view changes posted
     * after the callback have run before the assertions.
     */
    private void load(String position) throws Exception {
        events.clear();
        support.loadAdView(new JSONObject().put("position", position).put("width", 300));
        Await.until(() -> events.contains("loaded") || events.contains("failed"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadedFeedAdWaitsOffScreenThenShowsAtItsPlace() throws Exception {
        load("3001");
        assertEquals(1, container.getChildCount());
        FrameLayout ad = (FrameLayout) container.getChildAt(0);
        // A loaded ad is kept invisible and shifted 100 pixels past the screen's right edge until
        // showAdView places it.
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(ScreenUtils.getScreenWidth() + 100, ad.getTranslationX(), 0.5f);
        assertEquals("Feed ad", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());
        // the ad platform reports the impression and the click of the registered view
        assertTrue(events.toString(), events.contains("showed"));
        ad.performClick();
        assertTrue(events.contains("clicked"));

        // getX and getY include translation, so reading 10 and 20 shows the off-screen shift no
        // longer applies after show.
        support.showAdView(new JSONObject().put("position", "3001").put("x", 10).put("y", 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(10f, ad.getX(), 0.5f);
        assertEquals(20f, ad.getY(), 0.5f);

        support.hideAdView(new JSONObject().put("position", "3001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());

        // a second load fills the same container again
        load("3001");
        assertEquals(1, container.getChildCount());
        // The second load reuses the same ad container and replaces its content instead of adding
        // to it, so it still holds one child.
        assertSame(ad, container.getChildAt(0));
        assertEquals(1, ad.getChildCount());
        // The close button inside the ad hides the whole container.
        ad.findViewById(R.id.iv_ad_close).performClick();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void aFailedLoadIsReportedAndDestroyEmptiesTheContainer() throws Exception {
        load("3002");
        // A failed load reports only failed, with no loaded, showed or clicked events.
        assertEquals("[failed]", events.toString());

        load("3001");
        support.destroy();
        assertEquals(0, container.getChildCount());
        // After destroy the support keeps no ad for 3001, so showing it adds no view.
        support.showAdView(new JSONObject().put("position", "3001").put("x", 10).put("y", 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }
}
