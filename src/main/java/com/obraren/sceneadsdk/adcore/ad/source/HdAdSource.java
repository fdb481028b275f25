/*
 * Ad source named "HuDong" that always reports ready and does no init work.
 */
package com.obraren.sceneadsdk.adcore.ad.source;

import android.app.Application;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;

/**
 * 互动广告源，SDK 自带，无需初始化
 */
public class HdAdSource extends AdSource {

    @Override
    public String getSourceType() {
        return "HuDong";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void init(Application application, SceneAdParams params) {
    }
}
