/*
 * Factory hook for ad loaders that the SDK renders itself. In this code createLoader returns null
 * whatever it is given, so a caller gets no loader from here for any source or position.
 */
package com.obraren.sceneadsdk.adcore.core.ad.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * SDK 自带的渲染类 AdLoader。本版本没有自带渲染的广告源，平台的 AdLoader 均由 AdComponentLoaderFactory 创建
 */
public class AdLoaderCreateHandle {

    /**
     * None of the parameters is read; the same null comes back for any context, source, config
     * item, listener, worker params or position id.
     */
    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                        IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionId) {
        return null;
    }
}
