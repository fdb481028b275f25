/*
 * Robolectric tests of UnityPlayerActivity against a TestSdk stub server. setUp registers GameRoot
 * as the listener and records how many messages UnityPlayer had sent, so sent() returns only what
 * each test caused. The tests cover event reporting through SensorsData, vibration modes, reward
 * and forced video ads with their status messages, agreement web pages, config answers by index,
 * the back key, and screens opened from the login dialog.
 */
package com.normevex.sim.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.normevex.sim.R;
import com.normevex.sim.sensors.SensorDataUtils;
import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCachePool;
import com.obraren.antiaddictionsdk.api.AntiAddictionAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sytemex.player.common.UrlMgr;
import com.sytemex.player.utils.ChannelUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

/**
 * The test plays the game's part through request() and getConfig()
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private StubServer stub;
    private UnityPlayerActivity activity;
    /**
     * Count of messages UnityPlayer had recorded when setUp ended; sent() uses it as the offset.
     */
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        // No callback for the SDK's events is passed here.
        stub = TestSdk.start(null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Type 0 names GameRoot as the object that receives messages. Idling the looper records
        // its OnInitSuccess reply before the offset is taken.
        activity.request("{\"type\":0,\"listenerGOName\":\"GameRoot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        sentBefore = UnityPlayer.getSentMessages().size();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** messages sent to the game since setUp */
    private List<String> sent() {
        List<String> all = UnityPlayer.getSentMessages();
        return all.subList(sentBefore, all.size());
    }

    private void awaitSent(int count) {
        // Waits for at least count messages, so any extra ones are caught by the size checks that
        // follow.
        Await.until(() -> sent().size() >= count);
    }

    @Test
    public void listenerInitsTheGameAndHidesTheTransitionImage() {
        List<String> all = UnityPlayer.getSentMessages();
        // Read from the full list, because setUp's offset already excludes this reply.
        assertEquals("GameRoot.OnInitSuccess()", all.get(all.size() - 1));
        assertEquals(View.GONE, activity.findViewById(R.id.interim_img).getVisibility());
    }

    @Test
    public void reportAndVibrate() {
        // a device's network: SensorsData sends only on a network that names its transport
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        SensorDataUtils.INSTANCE.init(activity);
        // SensorsData keeps an instance per Application of the test JVM; whichever is shared sends here
        SensorsDataAPI.sharedInstance().setServerUrl(stub.baseUrl() + "/sa");
        // Type 2 reports eventId with one property, here key level with value 3, which the stub
        // receives as a level_up event.
        activity.request("{\"type\":2,\"eventId\":\"level_up\",\"key\":\"level\",\"value\":\"3\"}");
        // stored on SensorsData's own thread, then sent when flushed
        Await.until(() -> {
            // Flushing inside the poll retries the send until SensorsData has stored the event and
            // it reaches the stub.
            SensorsDataAPI.sharedInstance().flush();
            return stub.calls("/sa").toString().contains("{\"event\":\"level_up\",\"properties\":{");
        });
        String sent = stub.calls("/sa").toString();
        assertTrue(sent, sent.contains("\"level\":\"3\""));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Type 3 vibrates by mode: mode 1 lasts 100 ms, mode 2 lasts 50 ms, and mode 3 plays a
        // pattern of six 500 ms steps, read back from the vibrator shadow.
        activity.request("{\"type\":3,\"mode\":1}");
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        activity.request("{\"type\":3,\"mode\":2}");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        activity.request("{\"type\":3,\"mode\":3}");
        assertArrayEquals(new long[]{500, 500, 500, 500, 500, 500}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void rewardVideoReportsShownThenClosedOrFailed() {
        // Type 5 with no rewardType shows a reward ad and reports status 1 on show and 2 on close,
        // each sent as an OnRewardAd call on GameRoot.
        activity.request("{\"type\":5}");
        awaitSent(2);
        assertEquals("[GameRoot.OnRewardAd({\"status\":1}), GameRoot.OnRewardAd({\"status\":2})]", sent().toString());

        // an unknown reward type is dropped; REPAIR_CAR's position has no fill
        activity.request("{\"type\":5,\"rewardType\":9}");
        activity.request("{\"type\":5,\"rewardType\":5}");
        // Waiting for three messages and then checking that there are exactly three shows two
        // things. The unknown type sent nothing, and the unfilled position sent status 0.
        awaitSent(3);
        assertEquals("GameRoot.OnRewardAd({\"status\":0})", sent().get(2));
        assertEquals(3, sent().size());
    }

    @Test
    public void loadRewardAdPreloadsTheNextRewardAd() {
        String configs = "/scenead_core_service/api/ad/config/position";
        // Type 4 preloads the reward ad for rewardType 1. The cache pool entry for position 2003
        // marks it as ready.
        activity.request("{\"type\":4,\"rewardType\":1}");
        Await.until(() -> AdCachePool.getInstance().getNormalCacheJustReadNoShow("2003") != null);
        activity.request("{\"type\":5,\"rewardType\":1}");
        awaitSent(2);
        assertEquals("GameRoot.OnRewardAd({\"status\":2})", sent().get(1));
        // A single position-config request across both calls shows that the show used the
        // preloaded ad instead of loading again.
        assertEquals(1, stub.calls(configs).size());
    }

    @Test
    public void forceAdReportsShownThenClosed() {
        // Type 6 plays a forced ad with the same shown-then-closed statuses, sent as OnForceAd.
        activity.request("{\"type\":6}");
        awaitSent(2);
        assertEquals("[GameRoot.OnForceAd({\"status\":1}), GameRoot.OnForceAd({\"status\":2})]", sent().toString());
    }

    @Test
    public void agreementsOpenTheWebPageWhoseBackFinishesIt() {
        // Type 10 opens WebViewActivity with the service protocol URL and its title in the h5Url
        // and h5Title extras. Type 11 does the same for the privacy policy.
        activity.request("{\"type\":10}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(UrlMgr.INSTANCE.getServiceProtocolUrl(), intent.getStringExtra("h5Url"));
        assertEquals("用户协议", intent.getStringExtra("h5Title"));

        activity.request("{\"type\":11}");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlMgr.INSTANCE.getPrivacyPolicyUrl(), intent.getStringExtra("h5Url"));
        // The started intent is built into a real WebViewActivity to check the URL it loads and
        // its settings.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView webView = page.findViewById(R.id.web_view);
        assertEquals(UrlMgr.INSTANCE.getPrivacyPolicyUrl(), shadowOf(webView).getLastLoadedUrl());
        // a secure page loads no plain http resources
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        page.findViewById(R.id.iv_titlebar_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void configAnswersVersionScreenAndUserGroup() {
        // getConfig answers by index: 0 gives the version, 1 and 2 the screen values, 3 the user
        // type from ChannelUtils, and 4 an empty string.
        assertEquals("1.0.0", activity.getConfig(0));
        assertEquals("1", activity.getConfig(1));
        assertEquals("[0,0,0,0]", activity.getConfig(2));
        assertEquals(String.valueOf(ChannelUtils.INSTANCE.getEightUserType()), activity.getConfig(3));
        assertEquals("", activity.getConfig(4));
    }

    @Test
    public void theFirstBackShowsAToastAndStays() {
        // onKeyUp returns true for the first back press, so the key is consumed and the activity
        // stays open with a toast.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hostServicesOpenTheirScreens() {
        // checkAndLogin shows a DialogFragment under AntiAddictionAPI.DIALOG_TAG. Its positive
        // button opens the service protocol page and its negative button the privacy policy, each
        // as an h5Url extra.
        activity.checkAndLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled before this lookup so that the fragment transaction has run and the
        // dialog exists.
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AntiAddictionAPI.DIALOG_TAG);
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlMgr.INSTANCE.getServiceProtocolUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("h5Url"));

        activity.checkAndLogin();
        shadowOf(Looper.getMainLooper()).idle();
        login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AntiAddictionAPI.DIALOG_TAG);
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlMgr.INSTANCE.getPrivacyPolicyUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("h5Url"));

        activity.userCustomerService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomerServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
