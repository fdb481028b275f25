/*
 * Passes its constructor arguments through to BaseCsjLoader and adds nothing. Native ad data comes
 * from the base class and is offered only when the reported source type is FEED.
 */
package com.obraren.sceneadsdk.csjcore.adloaders;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 穿山甲 广告类型 25：模板信息流（双图）
 */
public class CsjLoader25 extends BaseCsjLoader {

    public CsjLoader25(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                       IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }
}
