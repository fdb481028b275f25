/*
 * A bidding tier that moves a beaten comparison loader into the cache and shows its own successful
 * loader. A cached, virtual-position or high-pool loader that was already shown is replaced from
 * the cache before showing; if no replacement exists, a show failure is reported.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

public class AdLoaderBiddingStratifyGroup extends AbstractAdLoaderBiddingStratifyGroup {
    public AdLoaderBiddingStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        AD_STRATIFY_TAG = "广告组[" + adPositionID + "]，策略ID[" + parameter.getStgId() + "],分层[" + priorityS + "]，[竞价ECPM]：";
    }


    @Override
    protected void biddingEcpmMoreThanTheCompare(AdLoader adLoader, AdLoader compareGroupLoader) {
        // The comparison group's loader may belong to another group, so it is removed from its own
        // parent before it is cached.
        if (compareGroupLoader != null) {
            if (compareGroupLoader.getParentAdLoaderStratifyGroup() != null) {
                compareGroupLoader.getParentAdLoaderStratifyGroup().deleteAdLoader(compareGroupLoader);
            }
            // This group's cacheKey is used whatever the comparison loader's origin. The
            // one-argument deleteAdLoader above also calls disconnect on it first. The adLoader
            // argument is not used here.
            autoPutCache(cacheKey, compareGroupLoader);
        }
    }

    @Override
    public void show(Activity activity, int type) {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "调用show", isWriteLog);
        AdLoader succeedLoader = getSucceedLoader();
        if (succeedLoader != null) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载成功，调用AdLoader.show", isWriteLog);

            //如果是缓存过来的再次展示的
            if ((succeedLoader.isCache() || succeedLoader.isVADPosIdRequest() || succeedLoader.isHighEcpmPoolCache()) && succeedLoader.isHasTransferShow()) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "缓存获取的AdLoader已经展示过，" + succeedLoader.getPositionId(), isWriteLog);
                AdLoader newAd = autoGetCache(succeedLoader.isHighEcpmPoolCache());
                if (newAd != null) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "重新从缓存获取成功，" + newAd.getPositionId(), isWriteLog);
                    deleteAdLoader(succeedLoader);
                    // The replacement becomes the head and show is re-entered, so it goes through
                    // the same checks.
                    insertFirstAdLoader(newAd);
                    show(activity, type);
                } else {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "获取不到缓存的AdLoader返回展示失败", isWriteLog);
                    // Clears the group's success flag before the failure stat and the listener
                    // callback.
                    loadSucceed = false;
                    succeedLoader.showFailStat("503-当前广告位已经被展示过");
                    if (listener != null) {
                        listener.onAdShowFailed();
                    }
                }
            } else {
                // The normal path wraps the loader with the worker, params and listener, then
                // shows it.
                succeedLoader.toEntity(activity, getTargetWorker(), params, listener).show(activity, type);
            }
        } else {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败，回调", isWriteLog);
            loadSucceed = false;
            if (listener != null) {
                listener.onAdShowFailed();
            }
        }
    }
}
