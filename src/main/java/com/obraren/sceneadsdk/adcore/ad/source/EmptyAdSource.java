/*
 * Ad source named "Empty" that never reports ready and whose init does nothing.
 */
package com.obraren.sceneadsdk.adcore.ad.source;

import android.app.Application;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;

/**
 * 占位的广告源，不加载任何广告
 */
public class EmptyAdSource extends AdSource {

    @Override
    public String getSourceType() {
        return "Empty";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void init(Application application, SceneAdParams params) {
    }
}
