package com.obraren.sceneadsdk.adcore.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.obraren.sceneadsdk.adcore.core.bean.MdidInfo;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * SDK 入口
 */
public final class SceneAdSdk {

    private static Application sApplication;
    private static SceneAdParams sParams;
    private static final MdidInfo sMdidInfo = new MdidInfo();
    private static boolean sHasSdkInit;

    private SceneAdSdk() {
    }

    public static void init(Application application, SceneAdParams params) {
        sApplication = application;
        sParams = params;
        LogUtils.setLogEnable(params.isDebug());
        MMKV.initialize(application);
        SourceManager.buildInstance(params);
        sHasSdkInit = true;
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
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
