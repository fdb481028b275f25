/*
 * Registers the CSJ ad platform as an ad source of type CSJ. init starts the platform SDK with the
 * app id passed through getAppIdOrDynamic. isReady reports whether that start succeeded, and
 * personalEnable forwards the personalised-ads switch.
 */
package com.obraren.sceneadsdk.csjcore;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;

/**
 * 穿山甲广告源
 */
public class CSJSource extends AdSource {

    @Override
    public String getSourceType() {
        return "CSJ";
    }

    @Override
    public boolean isReady() {
        return TTAdSdk.isInitSuccess();
    }

    @Override
    public void init(Application application, SceneAdParams params) {
        TTAdSdk.init(application, getAppIdOrDynamic(params.getCsjAppId()));
    }

    @Override
    public void personalEnable(boolean enable) {
        TTAdSdk.setPersonalEnable(enable);
    }
}
