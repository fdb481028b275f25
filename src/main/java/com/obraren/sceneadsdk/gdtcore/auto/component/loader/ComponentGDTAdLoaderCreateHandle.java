/*
 * Factory that returns a GDT loader only when the source type is exactly "GDT" and the ad type has
 * a loader. Every other case gives null, which callers must handle.
 */
package com.obraren.sceneadsdk.gdtcore.auto.component.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.gdtcore.adloaders.GdtLoader15;
import com.obraren.sceneadsdk.gdtcore.adloaders.GdtLoader6;

/**
 * 按广告类型选广点通的 AdLoader，不支持的返回 null
 */
public class ComponentGDTAdLoaderCreateHandle {

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                        IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        // A null source or config returns null before getSourceType or getAdType is called.
        if (adSource == null || positionConfigItem == null || !"GDT".equals(adSource.getSourceType())) {
            return null;
        }
        // Type 6 maps to GdtLoader6 and type 15 to GdtLoader15; for example, type 8 from a GDT
        // source falls to default and returns null.
        switch (positionConfigItem.getAdType()) {
            case 6:
                return new GdtLoader6(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
            case 15:
                return new GdtLoader15(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
            default:
                return null;
        }
    }
}
