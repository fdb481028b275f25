/*
 * A bidding tier that only caches: its winning loaders go into AdCachePool instead of being shown,
 * and show is empty. The constructor labels the tier from the worker's mode. In fill-high-ECPM
 * mode, an ad is cached and counted only when it beats the worker's lowest cached ECPM.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 类描述：广告组 竞价组纯缓存模式，缓存纯缓存模式
 */
public class AdLoaderBiddingStratifyGroupPushCache extends AbstractAdLoaderBiddingStratifyGroup {

    public AdLoaderBiddingStratifyGroupPushCache(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        String AD_STRATIFY_GROUP_TYPE_NAME = "广告组";
        String AD_STRATIFY_MODE_NAME = "";
        // Modes are checked in this order and the first true one wins. If none is true, the mode
        // name stays empty.
        if (targetWorker.isPushCacheMode()) {
            AD_STRATIFY_MODE_NAME = "竞价组纯缓存模式";
        } else if (targetWorker.isFillHighEcpmMode()) {
            AD_STRATIFY_MODE_NAME = "竞价组缓存广告比价模式";
        } else if (targetWorker.isFillVAdPosIdCacheMode()) {
            AD_STRATIFY_MODE_NAME = "竞价组共享虚拟位纯缓存加载模式";
        } else if (targetWorker.isFillHighEcpmPoolMode()) {
            AD_STRATIFY_MODE_NAME = "竞价组高价值广告池纯缓存加载模式";
            AD_STRATIFY_GROUP_TYPE_NAME = "高价值广告组";
        }

        AD_STRATIFY_TAG = AD_STRATIFY_GROUP_TYPE_NAME + "[" + adPositionID + "]，策略ID[" + parameter.getStgId() + "],分层[" + priorityS + "]，[" + AD_STRATIFY_MODE_NAME + "]：";
    }


    @Override
    protected void biddingEcpmMoreThanTheCompare(AdLoader adLoader, AdLoader compareGroupLoader) {
        // The comparison loader is ignored. Outside fill-high-ECPM mode every non-null winner is
        // cached without a price check.
        if (adLoader != null) {
            //广告缓存比价模式下，ecpm高于缓存最低ecpm才缓存
            if (targetWorker.isFillHighEcpmMode()) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "多阶组广告源ecpm，" + adLoader.getEcpm());
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "缓存广告源ecpm，" + targetWorker.getLowestEcmp());
                // Strictly greater: ecpm 12 against a lowest of 12 is deleted, which also
                // disconnects it, and is not cached.
                if (adLoader.getEcpm() > targetWorker.getLowestEcmp()) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "多阶组广告源ecpm比缓存ecpm高");
                    /** 计入加载成功数 */
                    super.addAdLoadedSuccessCount(adLoader);
                } else {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "多阶组广告源ecpm比缓存ecpm低，丢弃");
                    deleteAdLoader(adLoader);
                    return;
                }
            }
            autoPutCache(cacheKey, adLoader);
        }
    }

    @Override
    protected void addAdLoadedSuccessCount(AdLoader adLoader) {
        // In fill-high-ECPM mode, counting happens only through the explicit call in
        // biddingEcpmMoreThanTheCompare, so only ads above the cache floor are counted.
        if (targetWorker.isFillHighEcpmMode()) {
            return;
        }
        super.addAdLoadedSuccessCount(adLoader);
    }


    /**
     * Loaders in this group are only cached, so calling show here does nothing.
     */
    @Override
    public void show(Activity activity, int type) {

    }
}
