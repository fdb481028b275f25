package com.obraren.sceneadsdk.adcore.core;

import android.app.Application;

import com.obraren.sceneadsdk.adcore.core.bean.MdidInfo;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.tencent.mmkv.MMKV;

/**
 * SDK 入口
 */
public final class SceneAdSdk {

    private static Application sApplication;
    private static SceneAdParams sParams;
    private static final MdidInfo sMdidInfo = new MdidInfo();

    private SceneAdSdk() {
    }

    public static void init(Application application, SceneAdParams params) {
        sApplication = application;
        sParams = params;
        LogUtils.setLogEnable(params.isDebug());
        MMKV.initialize(application);
        SourceManager.buildInstance(params);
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
}
