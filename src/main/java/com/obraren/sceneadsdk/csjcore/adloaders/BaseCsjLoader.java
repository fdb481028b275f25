/*
 * Holds the load, show, native-data and cleanup logic shared by the CSJ loaders. loadAfterInit
 * requests the ad for positionId. On failure it records the code and message and moves on with
 * loadNext. On a fill it stores the ad, sets its price as the live ecpm and reports onAdLoaded.
 * Showing and view registration attach a listener that relays show, click and close events, and
 * that turns reward verification into onVideoFinish for the two video types. doShow relies on the
 * ad stored by a successful load.
 */
package com.obraren.sceneadsdk.csjcore.adloaders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;

import java.util.Collections;
import java.util.List;

/**
 * 穿山甲各广告类型共用的加载与展示：填充后以平台返回的价格作为实时 ecpm
 */
public abstract class BaseCsjLoader extends AdLoader {

    /**
     * Set only in onAdLoad, so it is null before a fill and after a failed load.
     */
    protected TTAd mTTAd;

    protected BaseCsjLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                            IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }

    @Override
    protected void loadAfterInit() {
        TTAdSdk.createAdNative(context).loadAd(positionId, new TTAdNative.LoadListener() {
            @Override
            public void onError(int code, String message) {
                // Example: code 20 with message timeout is recorded as 20-timeout.
                loadFailStat(code + "-" + message);
                loadNext();
            }

            @Override
            public void onAdLoad(TTAd ad) {
                mTTAd = ad;
                // 由分转元
                setCurADSourceEcpmPrice(ad.getEcpm() / 100.0);
                onAdLoaded();
            }
        });
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // True because every fill carries its own price through getEcpm.
        return true;
    }

    @Override
    protected void doShow(Activity activity, int type) {
        mTTAd.showAd(activity, interactionListener());
    }

    /**
     * 信息流类型的广告提供原生素材
     */
    @Override
    public NativeAd getNativeADData() {
        // Only FEED loaders get native data. Other types, and loaders with no ad yet, get null.
        if (mTTAd == null || getAdSourceType() != AdSourceType.FEED) {
            return null;
        }
        return new NativeAd() {
            @Override
            public List<String> getImageUrlList() {
                // An empty or null image URL gives an empty list rather than a list with one blank
                // entry.
                return TextUtils.isEmpty(mTTAd.getImageUrl()) ? Collections.emptyList()
                        : Collections.singletonList(mTTAd.getImageUrl());
            }

            @Override
            public String getDescription() {
                return mTTAd.getTitle();
            }

            @Override
            public int getAdTag() {
                return 0;
            }

            @Override
            public void registerView(ViewGroup container, View clickView) {
                mTTAd.registerViewForInteraction(container, clickView, interactionListener());
            }
        };
    }

    /**
     * Builds a new listener on each call. Both showing and view registration route the ad's events
     * back to this loader.
     */
    private TTAd.InteractionListener interactionListener() {
        return new TTAd.InteractionListener() {
            @Override
            public void onAdShow() {
                BaseCsjLoader.this.onAdShowed();
            }

            @Override
            public void onAdClicked() {
                BaseCsjLoader.this.onAdClicked();
            }

            @Override
            public void onRewardVerify() {
                AdSourceType type = getAdSourceType();
                // Reward verification from any other ad type is ignored.
                if (type == AdSourceType.REWARD_VIDEO || type == AdSourceType.FULL_VIDEO) {
                    onVideoFinish();
                }
            }

            @Override
            public void onAdClose() {
                BaseCsjLoader.this.onAdClosed();
            }
        };
    }

    @Override
    protected void doDestroy() {
        // Covers the case where no ad was ever filled.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
