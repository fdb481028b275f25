/*
 * A pass-through constructor is its only member, so BaseCsjLoader handles everything. Reward
 * verification becomes onVideoFinish only if the base reports a reward or full-screen video type.
 */
package com.obraren.sceneadsdk.csjcore.adloaders;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

/**
 * 穿山甲 广告类型 26：竖版激励视频
 */
public class CsjLoader26 extends BaseCsjLoader {

    public CsjLoader26(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                       IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }
}
