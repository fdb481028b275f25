package com.obraren.sceneadsdk.adcore.ad.source;

import android.app.Application;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;

/**
 * 广告源：一个广告平台的 SDK，以 getSourceType() 与广告位配置中的 adPlatform 对应
 */
public abstract class AdSource {

    public abstract String getSourceType();

    /**
     * 平台 SDK 已初始化
     */
    public abstract boolean isReady();

    public abstract void init(Application application, SceneAdParams params);

    /**
     * 个性化广告开关
     */
    public void personalEnable(boolean enable) {
    }
}
