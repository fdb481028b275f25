/*
 * Ad source registered under type "GDT", the exact string ComponentGDTAdLoaderCreateHandle
 * matches. Readiness is whatever the GDT SDK reports about its own init.
 */
package com.obraren.sceneadsdk.gdtcore;

import android.app.Application;

import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * 广点通广告源
 */
public class GDTSource extends AdSource {

    @Override
    public String getSourceType() {
        return "GDT";
    }

    @Override
    public boolean isReady() {
        return GDTAdSdk.isInitSuccess();
    }

    @Override
    public void init(Application application, SceneAdParams params) {
        GDTAdSdk.init(application, getAppIdOrDynamic(params.getGdtAppId()));
    }

    /**
     * 广点通媒体 id，服务端竞价时作为 app.id 上报
     */
    public String getAppId() {
        // Reads the global params instead of taking them as an argument, so SceneAdSdk.getParams()
        // must be non-null when this is called.
        return getAppIdOrDynamic(SceneAdSdk.getParams().getGdtAppId());
    }
}
