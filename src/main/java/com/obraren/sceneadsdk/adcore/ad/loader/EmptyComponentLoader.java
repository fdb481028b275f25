/*
 * Loader used when a platform's SDK module is absent: loading records a 502 failure stat and moves
 * on, and showing reports failure to the listener.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 没有对应平台实现时的 AdLoader：加载即失败
 */
public class EmptyComponentLoader extends AdLoader {

    public EmptyComponentLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adPositionId);
    }

    @Override
    protected void loadAfterInit() {
        loadFailStat("502-未依赖广告源sdk");
        // Calling loadNext after the stat lets the waterfall continue with the next loader instead
        // of stalling on this one.
        loadNext();
    }

    @Override
    protected void doShow(Activity activity, int type) {
        // Without a listener the show failure is silent.
        if (adListener != null) {
            adListener.onAdShowFailed();
        }
    }
}
