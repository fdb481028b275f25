/*
 * Static entry point of the SDK. init stores the Application and params, switches logging,
 * initializes MMKV, builds SourceManager, registers a UserBindManager as the IUserService, starts
 * the aid SDK and logs in by device. The other methods read that static state. Logout checks run
 * either online through UserBindNetController or offline through a flag kept in the scenesdkother
 * MMKV store, and both paths end in onUserLogout. launch opens SDK web pages from a JSON
 * description. getPrdid and isDebug fall back to an empty string and false while no params are
 * set.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Process;

import com.obraren.sceneadsdk.adcore.core.bean.MdidInfo;
import com.obraren.sceneadsdk.adcore.logout.IBeforeLogoutHint;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.coin.controller.UserBindManager;
import com.obraren.sceneadsdk.coin.controller.UserBindNetController;
import com.obraren.sceneadsdk.web.SceneSdkWebActivity;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口
 */
public final class SceneAdSdk {

    private static Application sApplication;
    private static SceneAdParams sParams;
    /**
     * Created eagerly and never reassigned, so getMdidInfo returns the same object before and
     * after init.
     */
    private static final MdidInfo sMdidInfo = new MdidInfo();
    private static final SceneInnerImplRiskManager sRiskManager = new SceneInnerImplRiskManager();
    private static UserBindManager sUserBindManager;

    /**
     * 最近一次查询到的本设备账号注销状态
     */
    private static final String KEY_USER_LOGOUT = "key_user_logout";
    /**
     * Set only at the end of init, after the device login has been started; the login itself may
     * still be pending.
     */
    private static boolean sHasSdkInit;

    /**
     * SDK 服务器上的页面类型及其标题
     */
    private static final Map<String, String> SDK_PAGE_TITLES = new HashMap<>();

    static {
        SDK_PAGE_TITLES.put("wheel", "大转盘");
        SDK_PAGE_TITLES.put("idiom_answer", "成语答题");
        SDK_PAGE_TITLES.put("luckReversal", "幸运反转");
    }

    private SceneAdSdk() {
    }

    public static void init(Application application, SceneAdParams params) {
        sApplication = application;
        sParams = params;
        LogUtils.setLogEnable(params.isDebug());
        // MMKV has to be initialized before any mmkvWithID call, including the logout flag reads
        // further down.
        MMKV.initialize(application);
        SourceManager.buildInstance(params);
        sUserBindManager = new UserBindManager(application);
        // Registering it lets other modules find the user through ModuleService; onUserLogout
        // later registers a fresh instance in the same slot.
        ModuleService.putService(IUserService.class, sUserBindManager);
        // The risk manager is started before the login because the login success callback binds
        // its uuid.
        sRiskManager.initAidSdk(application, params);
        // 以设备登录，登录后把风控 uuid 绑定到账号
        sUserBindManager.loginByAdHead(result -> sRiskManager.bindingUuid(),
                error -> LogUtils.loge(null, "登录失败 " + error.getMessage()));
        sHasSdkInit = true;
    }

    public static String getAidUuid() {
        return sRiskManager.getAidUuid();
    }

    /**
     * 向服务器查询本设备的账号是否已被注销，是则清除用户状态
     */
    public static void checkUserLogout(Activity activity) {
        new UserBindNetController(activity.getApplicationContext()).queryLogoutState(response -> {
            boolean logout = response.optBoolean("logout");
            // Stored as 1 or 0 so that checkUserLogoutOffline can replay the last answer. A failed
            // query does not touch the stored value, so the previous answer stays in place.
            MMKVUtils.mmkvWithID("scenesdkother").putLong(KEY_USER_LOGOUT, logout ? 1 : 0);
            if (logout) {
                onUserLogout();
            }
        }, error -> LogUtils.loge(null, "注销状态查询失败 " + error.getMessage()));
    }

    /**
     * 无网络时按最近一次查询的结果检查
     */
    public static void checkUserLogoutOffline() {
        // The default of 0 means a device that was never queried counts as not logged out.
        if (MMKVUtils.mmkvWithID("scenesdkother").getLong(KEY_USER_LOGOUT, 0) == 1) {
            onUserLogout();
        }
    }

    /**
     * 先回调接入方，再丢弃已登录的用户
     */
    private static void onUserLogout() {
        // params is null if init never ran; in that case no hint runs, but the user manager is
        // still replaced.
        IBeforeLogoutHint hint = sParams != null ? sParams.getBeforeLogoutHint() : null;
        if (hint != null) {
            hint.run();
        }
        // The user is dropped by swapping in a new UserBindManager rather than clearing the old
        // one. Re-registering it makes ModuleService hand out the new instance.
        sUserBindManager = new UserBindManager(sApplication);
        ModuleService.putService(IUserService.class, sUserBindManager);
    }

    /**
     * 打开 JSON（{type, param}）描述的 SDK 页面：webview 打开 param.htmlUrl，其他类型打开 SDK 服务器上该类型的页面
     */
    public static void launch(Context context, String json) {
        try {
            JSONObject launch = new JSONObject(json);
            String type = launch.optString("type");
            JSONObject param = launch.optJSONObject("param");
            // A missing param becomes an empty object, so every option lookup below falls back to
            // its default, such as showTitle true.
            if (param == null) {
                param = new JSONObject();
            }
            if ("webview".equals(type)) {
                SceneSdkWebActivity.start(context, param.optString("htmlUrl"), param.optString("title"),
                        param.optBoolean("showTitle", true), param.optBoolean("isFullScreen"),
                        param.optBoolean("controlPageBack"), param.optBoolean("showProgressBar", true));
                return;
            }
            String title = SDK_PAGE_TITLES.get(type);
            if (title == null) {
                LogUtils.loge(null, "不支持的页面类型：" + type);
                return;
            }
            // Example: type "wheel" with param {"a":"1"} opens sdkHost +
            // "/pages/sdk/wheel.html?a=1" under the wheel title, using fixed page options.
            Uri.Builder url = Uri.parse(NetSeverUtils.getHost() + "/pages/sdk/" + type + ".html").buildUpon();
            for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each param entry is added as a string query parameter; nested objects are added
                // as their JSON text.
                url.appendQueryParameter(key, param.optString(key));
            }
            SceneSdkWebActivity.start(context, url.build().toString(), title, true, false, true, true);
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no page opens.
            LogUtils.loge(null, e);
        }
    }

    /**
     * 个性化广告开关，交给各广告源
     */
    public static void personalEnable(boolean enable) {
        SourceManager.getInstance().personalEnable(enable);
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static SceneAdParams getParams() {
        return sParams;
    }

    public static MdidInfo getMdidInfo() {
        return sMdidInfo;
    }

    public static String getPrdid() {
        return sParams != null ? sParams.getPrdid() : "";
    }

    public static boolean isDebug() {
        return sParams != null && sParams.isDebug();
    }

    public static boolean hasSdkInit() {
        return sHasSdkInit;
    }

    /**
     * 本版本没有只预初始化的模式
     */
    public static boolean isOnlyPreInit() {
        return false;
    }

    /**
     * 当前进程名与包名相同即主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        // A missing ActivityManager or a null process list counts as not the main process.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                // Only the entry for this pid decides the result. A secondary process such as
                // "pkg:remote" has a different name and returns false.
                return context.getPackageName().equals(info.processName);
            }
        }
        // Reached when this pid does not appear in the list.
        return false;
    }
}
