/*
 * Robolectric tests of the launch screen TransferActivity against a local stub server started by
 * TestSdk for each test and stopped after it. The tests drive the main looper, check which
 * activity it starts and which dialog and toast it shows, and count calls to server paths. They
 * cover the privacy consent dialog, the start ad before the game activity, and the permission
 * flow. The original channel, written through SpUtils before launch, decides whether the filter
 * request and the dialog happen. With "5060009" stored and a working device report, both happen.
 * With no channel, a failed report or an empty channel on the server, neither does.
 */
package com.normevex.sim.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.normevex.sim.AppContext;
import com.normevex.sim.R;
import com.normevex.sim.ui.dialog.PrivacyAgreementDialog;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.common.MessageEvent;
import com.sytemex.player.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    /**
     * Server paths counted by the tests: the device report, and the filter request that comes
     * before the consent dialog.
     */
    private static final String DEVICE_INFO = "/callshow-account/api/user/setDeviceInfo";
    private static final String COMMON_FILTER = "/callshow-account/api/common_filter";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.startServer();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The 'unity' extra lets the first test check that it is passed on to the game activity.
     */
    private TransferActivity launch() {
        Intent intent = new Intent(app, TransferActivity.class).putExtra("unity", "-level 3");
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        // a first launch reports the device after 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Without these grants the activity asks for the permissions, as the last test shows.
     */
    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Polls until some activity has started or 10 s pass. Each round advances the looper clock 100
     * ms and sleeps briefly so background threads can deliver the stub's answers. It then asserts
     * that the started activity is UnityPlayerActivity.
     */
    private static Intent awaitGame(TransferActivity activity) throws InterruptedException {
        // the start ad takes its time to fill (500 ms)
        long deadline = System.currentTimeMillis() + 10_000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Matches the dialog by its class, waiting until the newest dialog is a
     * PrivacyAgreementDialog.
     */
    private static Dialog awaitPrivacyDialog() {
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstMarketLaunchAsksForConsentThenShowsTheStartAdAndTheGame() throws Exception {
        // Storing this channel before launch is what leads to the filter request and the dialog in
        // this test.
        SpUtils.INSTANCE.setKeyOriginalChannel("5060009");
        grantPermissions();
        TransferActivity activity = launch();
        Dialog dialog = awaitPrivacyDialog();
        // Both requests are made exactly once, before the user has answered the dialog.
        assertEquals(1, stub.calls(DEVICE_INFO).size());
        assertEquals(1, stub.calls(COMMON_FILTER).size());

        // Agreeing stores isAgreePrivacyAgreement as true and leads on to the start ad and the
        // game. After that the launch screen finishes.
        dialog.findViewById(R.id.tv_agree).performClick();
        Intent game = awaitGame(activity);
        assertEquals("-level 3", game.getStringExtra("unity"));
        assertTrue(SpUtils.INSTANCE.readBoolean("isAgreePrivacyAgreement", false));
        // the start ad was loaded for its position and shown
        assertTrue(stub.calls("/scenead_core_service/api/ad/config/position").get(0).json().toString().contains("1001"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeingKeepsTheUserOnTheLaunchScreen() {
        SpUtils.INSTANCE.setKeyOriginalChannel("5060009");
        TransferActivity activity = launch();
        Dialog dialog = awaitPrivacyDialog();
        dialog.findViewById(R.id.tv_disagree).performClick();
        // The expected toast is built from the app_name string, so it follows any change to the
        // app's name.
        assertEquals("请您同意授权，否则将无法使用" + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * No channel is stored here, so no filter request is made and the game starts without a
     * dialog.
     */
    @Test
    public void aNonMarketChannelSkipsTheFilterAndTheDialog() throws Exception {
        grantPermissions();
        TransferActivity activity = launch();
        awaitGame(activity);
        assertEquals(0, stub.calls(COMMON_FILTER).size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedDeviceRequestStillGoesOnWithoutTheDialog() throws Exception {
        SpUtils.INSTANCE.setKeyOriginalChannel("5060009");
        // Requests now go to the stub under the /down prefix, which this test counts as a failed
        // device request. Launch still reaches the game, with no dialog.
        ServerSettings.appHost = stub.baseUrl() + "/down";
        grantPermissions();
        TransferActivity activity = launch();
        awaitGame(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyOriginalChannelGoesOnWithTheLocalChannel() throws Exception {
        // the server first saw this device with no channel
        HttpURLConnection report = (HttpURLConnection) new URL(stub.baseUrl() + DEVICE_INFO).openConnection();
        report.setDoOutput(true);
        // The report is posted straight to the stub, with deviceId device-1 and an empty channel,
        // before the activity sends its own.
        report.getOutputStream().write("{\"deviceId\":\"device-1\",\"channel\":\"\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, report.getResponseCode());
        grantPermissions();
        awaitGame(launch());
        // The server holds an empty channel for this device, so the activity keeps its local
        // channel and skips the filter request.
        assertEquals(0, stub.calls(COMMON_FILTER).size());
    }

    @Test
    public void justShowStartShowsTheStartAdThenTheGame() throws Exception {
        ((AppContext) app).setStoreCheckHide(false);
        // With setStoreCheckHide(false) set first, justShowStart goes straight to the start ad for
        // position 1001 and then the game, without sending the device report.
        Intent intent = new Intent(app, TransferActivity.class).putExtra("justShowStart", true);
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        awaitGame(activity);
        assertTrue(stub.calls("/scenead_core_service/api/ad/config/position").get(0).json().toString().contains("1001"));
        assertEquals(0, stub.calls(DEVICE_INFO).size());
    }

    @Test
    public void event16ReportsTheDeviceAtOnce() {
        Intent intent = new Intent(app, TransferActivity.class);
        Robolectric.buildActivity(TransferActivity.class, intent).setup();
        // Posting MessageEvent 16 on the default EventBus makes the activity report the device
        // without the 1 s wait that launch() idles for.
        EventBus.getDefault().post(new MessageEvent(16));
        Await.until(() -> stub.calls(DEVICE_INFO).size() == 1);
    }

    @Test
    public void aPermanentDenialOpensTheAppSettings() {
        // No permissions are granted, so the activity requests them while the start ad loads.
        TransferActivity activity = launch();
        // answered while the start ad is still filling
        Await.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Two denials, one per requested permission, are handed to the activity's handler
        // directly. The looper then runs what the handler posted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("缺少必要权限，请在设置中允许", ShadowToast.getTextOfLatestToast());
    }
}
