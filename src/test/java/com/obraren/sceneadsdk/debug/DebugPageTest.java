/*
 * Drives DebugPage's dialogs under Robolectric with storage permission granted or denied, and
 * calls CheckImpl and TestCommonUseProperties directly. When permission is granted, DebugPage
 * shows a home list of four entries, and each entry opens its own AlertDialog. open() clicks one
 * entry and returns the newest dialog that appears. When permission is denied, the page only shows
 * a toast. The stub is started for each test so that the SDK is initialised and the ad page can
 * load from it.
 */
package com.obraren.sceneadsdk.debug;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.debug.check.CheckImpl;
import com.obraren.sceneadsdk.debug.check.CheckResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {

    /**
     * Both storage permissions are granted or denied together.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private StubServer stub;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.start(null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** opens the debug home, clicks entry i and returns the page it opened */
    private AlertDialog open(int entry) {
        // Each call builds a new DebugPage, so the home list and the page it opens are always the
        // two latest dialogs.
        new DebugPage(activity).show();
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        // The tests use entries 0 to 3 as the info page, the channel editor, the ad page and the
        // module check.
        assertEquals(4, home.getListView().getAdapter().getCount());
        shadowOf(home).clickOnItem(entry);
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        // The click has to open a new dialog, not leave the home list as the latest one.
        assertTrue(page != home);
        return page;
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so contains() still works instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void grantedOpensTheHomeAndEachEntryItsPage() {
        shadowOf(app).grantPermissions(STORAGE);

        // 修改渠道, then the info page shows it
        AlertDialog edit = open(1);
        ((EditText) shadowOf(edit).getView()).setText("ch_debug");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main-thread work started by the confirm button finish before the info
        // page reads the channel back.
        shadowOf(Looper.getMainLooper()).idle();
        String info = message(open(0));
        // The info page shows the product id from the test params and the channel typed above.
        assertTrue(info, info.contains("产品id: 10001") && info.contains("渠道: ch_debug"));

        // the ad page loads the typed position through AdWorker and shows it
        LinearLayout adPage = (LinearLayout) shadowOf(open(2)).getView();
        // The ad page's children in order are the position input, the load button, the show button
        // and the status text.
        TextView status = (TextView) adPage.getChildAt(3);
        ((EditText) adPage.getChildAt(0)).setText("t_two_layers");
        adPage.getChildAt(1).performClick();
        // Loading is asynchronous, so the test waits on the status text; showing then completes
        // when the main looper is idled, and the status gains one line per step.
        Await.until(() -> status.getText().toString().contains("加载成功"));
        adPage.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.getText().toString(), status.getText().toString().contains("加载成功\n展示\n"));

        String check = message(open(3));
        // The check page carries the ad module's verdict line and no suggestion line.
        assertTrue(check, check.contains("广告模块:接入全部广告源") && !check.contains("建议接入"));
    }

    @Test
    public void deniedShowsTheToastOnly() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        new DebugPage(activity).show();
        shadowOf(Looper.getMainLooper()).idle();
        // the permission screen utilcodex starts answers with a refusal
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity permissionActivity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        permissionActivity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("使用此页面需要存储权限", ShadowToast.getTextOfLatestToast());
        // No dialog at all was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkListsEveryModuleAndTheBuiltInAdPlatforms() {
        CheckImpl checkImpl = CheckImpl.create();
        checkImpl.check(activity);

        List<String> versions = new ArrayList<>();
        for (CheckResult result : checkImpl.getVersionInfo()) {
            // Only the part before the first comma is kept: either a version or the not-integrated
            // marker.
            versions.add(result.tag + " " + result.message.split(",")[0]);
        }
        // Seven modules are listed in a fixed order, and only the two ad SDK entries report a
        // version.
        assertEquals("[内容Sdk 未接入, 场景Sdk 未接入, 锁屏Sdk 未接入, 激光推送Sdk 未接入, "
                + "穿山甲Sdk 1.0.0, 广点通Sdk 1.0.0, 友盟拉活Sdk 未接入]", versions.toString());
        CheckResult verdict = checkImpl.getOtherInfo().get(0);
        assertEquals("广告模块", verdict.tag);
        // Code 100 comes together with the verdict message checked below.
        assertEquals(100, verdict.code);
        assertEquals("接入全部广告源", verdict.message);
    }

    @Test
    public void propertiesKeepAValuePerPrdidInDebugModeOnly() {
        shadowOf(app).grantPermissions(STORAGE);
        TestCommonUseProperties properties = TestCommonUseProperties.getInstance();
        properties.writeProperties("k", "v1");
        assertEquals("v1", properties.getProperties("k", "none"));
        SceneAdParams params = SceneAdSdk.getParams();
        try {
            params.setPrdid("10002");
            // Values are kept per prdid, so another prdid reads the default.
            assertEquals("none", properties.getProperties("k", "none"));
            params.setPrdid("10001");
            params.setDebug(false);
            properties.writeProperties("k", "v2");
            // With debug off the read gives the default, and the check after the finally block
            // shows the v2 write was not stored either.
            assertEquals("none", properties.getProperties("k", "none"));
        } finally {
            params.setPrdid("10001");
            params.setDebug(true);
        }
        assertEquals("v1", properties.getProperties("k", "none"));
    }
}
