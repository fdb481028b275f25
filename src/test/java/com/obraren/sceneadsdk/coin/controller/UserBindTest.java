/*
 * Tests UserBindManager's login, WeChat binding and profile update, and the SDK's logout-state
 * check, against the stub. setUp starts the SDK, which logs the device in once by itself, so every
 * LOGIN count below includes that first call. Success and failure listeners add to one shared
 * list, and each test checks the list's size and order along with the calls the stub recorded.
 */
package com.obraren.sceneadsdk.coin.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.beans.wx.WxLoginResult;
import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class UserBindTest {

    private static final String LOGIN = "/scenead_account_service/api/user/login";
    private static final String UPDATE = "/scenead_account_service/api/user/update";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list size counts how many callbacks ran, whether they succeeded or failed.
     */
    private final List<Object> results = new ArrayList<>();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestSdk.start(null);
        // the SDK logs the device in at init
        Await.until(() -> stub.calls(LOGIN).size() == 1);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void loginHappensOnceForQueuedCallers() {
        UserBindManager manager = new UserBindManager(app);
        manager.loginByAdHead(results::add, results::add);
        // The second call comes before the first has been answered, so the manager has to serve it
        // from the login already in flight.
        manager.loginByAdHead(results::add, results::add);
        Await.until(() -> results.size() == 2);
        // The count of 2 is the init login plus a single request for both callers.
        assertEquals(2, stub.calls(LOGIN).size());
        // Both callers receive the very same result object.
        assertSame(results.get(0), results.get(1));
        assertTrue(((WxUserLoginResult) results.get(0)).getCtime() > 0);

        // After a successful login, a further call is answered at once from the kept result: there
        // is no wait, and the call count does not change.
        manager.loginByAdHead(results::add, results::add);
        assertSame(results.get(0), results.get(2));
        assertEquals(2, stub.calls(LOGIN).size());
    }

    @Test
    public void aFailedLoginReachesEveryCallerAndIsRetried() {
        UserBindManager manager = new UserBindManager(app);
        String host = ServerSettings.sdkHost;
        // Under this route the stub fails the login, so both queued callers receive a VolleyError.
        ServerSettings.sdkHost = stub.baseUrl() + "/down";
        manager.loginByAdHead(results::add, results::add);
        manager.loginByAdHead(results::add, results::add);
        Await.until(() -> results.size() == 2);
        assertTrue(results.get(0) instanceof VolleyError && results.get(1) instanceof VolleyError);

        // With the host restored, the third call logs in again, which shows that a failure is not
        // kept the way a success is.
        ServerSettings.sdkHost = host;
        manager.loginByAdHead(results::add, results::add);
        Await.until(() -> results.size() == 3);
        assertTrue(results.get(2) instanceof WxUserLoginResult);
    }

    @Test
    public void theAidUuidIsBoundAfterLoginOnce() throws Exception {
        SceneAdParams params = TestSdk.params(null);
        // With aid risk management on, init binds the aid uuid through the update route as
        // antiy_id after logging in.
        params.setEnableAidRiskManagement(true);
        SceneAdSdk.init(app, params);
        Await.until(() -> stub.calls(UPDATE).size() >= 1);
        String uuid = stub.calls(UPDATE).get(0).json().getString("antiy_id");
        assertEquals(SceneAdSdk.getAidUuid(), uuid);
        settle();
        // The count is taken after settling, so late answers cannot raise it afterwards.
        int binds = stub.calls(UPDATE).size();

        // the next start logs in again, but the bound uuid is not sent again
        SceneAdSdk.init(app, params);
        // The count of 3 covers the setUp init and the two inits in this test.
        Await.until(() -> stub.calls(LOGIN).size() == 3);
        settle();
        assertEquals(binds, stub.calls(UPDATE).size());
    }

    /** lets answers still on the way arrive */
    private static void settle() throws InterruptedException {
        // Sleeps on the test thread first, then runs the main looper's queued tasks, so answers
        // posted during the sleep are delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindingWeChatSetsTheBindFlag() throws Exception {
        UserBindManager manager = new UserBindManager(app);
        WxLoginResult wx = new WxLoginResult();
        wx.setOpenId("open-1");
        WxLoginResult.UserInfo info = new WxLoginResult.UserInfo();
        info.setNickName("Player");
        wx.setUserInfo(info);
        // A fresh manager starts unbound.
        assertFalse(manager.isWxBind());
        manager.bindWeChatInfoToAccount(wx, results::add, results::add);
        Await.until(() -> !results.isEmpty());
        assertTrue(((WxUserLoginResult) results.get(0)).isBindWeixinFlag());
        assertTrue(manager.isWxBind());
        // The nickname from UserInfo goes out in the bindWx request body.
        assertEquals("Player", stub.calls("/scenead_account_service/api/user/bindWx").get(0).json().getString("nickName"));
    }

    @Test
    public void updatingBeforeLoginFailsAtOnce() {
        // A manager that has not logged in calls the fail listener synchronously and sends
        // nothing, which is why results has one entry right away and the stub saw no update.
        new UserBindManager(app).updateUserCdid("cdid", results::add, results::add);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof VolleyError);
        assertEquals(0, stub.calls(UPDATE).size());
    }

    @Test
    public void aLoggedOutDeviceRunsTheHintBeforeTheUserIsDropped() {
        // The stub reports this ANDROID_ID as logged out.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-logged-out");
        SceneAdParams params = TestSdk.params(null);
        params.setBeforeLogoutHint(() -> results.add("hint"));
        SceneAdSdk.init(app, params);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SceneAdSdk.checkUserLogout(activity);
        Await.until(() -> !results.isEmpty());
        // At this point only the hint has run.
        assertEquals("[hint]", results.toString());
        // the answer is kept for a start without network
        SceneAdSdk.checkUserLogoutOffline();
        // The offline check runs the hint again from the kept answer, without a new request.
        assertEquals(2, results.size());
        assertNotNull(stub.calls("/scenead_account_service/api/user/logoutState").get(0).deviceId);
    }
}
