/*
 * Its only code passes the constructor arguments to BaseCsjLoader. Loading, pricing, showing, the
 * reward-verification handling for video types, and cleanup all come from the base class.
 */
package com.obraren.sceneadsdk.csjcore.adloaders;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 穿山甲 广告类型 7：全屏视频
 */
public class CsjLoader7 extends BaseCsjLoader {

    public CsjLoader7(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                       IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }
}
