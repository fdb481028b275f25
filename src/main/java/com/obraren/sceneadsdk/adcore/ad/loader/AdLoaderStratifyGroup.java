/*
 * One waterfall layer whose show either hands off to the bidding group or shows the loader that
 * won this layer. If that winner came from a cache pool and was already handed to show, a fresh
 * cached loader replaces it at the front of its owning layer and show runs again; with nothing to
 * show, the listener gets onAdShowFailed.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 瀑布流的一层：同层代码位并行加载，按权重决出结果；有竞价组时与其比价
 */
public class AdLoaderStratifyGroup extends AbstractAdLoaderCompareBiddingStratifyGroup {

    public AdLoaderStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        AD_STRATIFY_TAG = "广告组[" + adPositionID + "]，策略ID[" + parameter.getStgId() + "],分层[" + priorityS + "]，[瀑布流]：";
    }

    @Override
    public void show(Activity activity, int type) {
        // 有竞价分组时，比价后的结果在竞价分组里
        if (adLoaderBiddingStratifyGroup != null) {
            adLoaderBiddingStratifyGroup.show(activity, type);
            return;
        }
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "调用show", isWriteLog);
        AdLoader succeedLoader = getAdWorkerSucceedLoader();
        if (succeedLoader == null) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败，回调", isWriteLog);
            if (listener != null) {
                listener.onAdShowFailed();
            }
            return;
        }
        // Either cache source counts here. A loader already passed to show is not shown twice, so
        // a replacement is fetched from the same kind of pool, high-ecpm or normal.
        if ((succeedLoader.isCache() || succeedLoader.isHighEcpmPoolCache()) && succeedLoader.isHasTransferShow()) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "缓存获取的AdLoader已经展示过，" + succeedLoader.getPositionId(), isWriteLog);
            AdLoader newAd = autoGetCache(succeedLoader.isHighEcpmPoolCache());
            if (newAd == null) {
                succeedLoader.showFailStat("503-当前广告位已经被展示过");
                if (listener != null) {
                    listener.onAdShowFailed();
                }
                return;
            }
            // 换到成功的那一层的最前面，再走一遍
            AbstractAdLoaderStratifyGroup owner = succeedLoader.getParentAdLoaderStratifyGroup();
            // The recursive show call below reads the winner again after this swap.
            owner.deleteAdLoader(succeedLoader);
            owner.insertFirstAdLoader(newAd);
            show(activity, type);
            return;
        }
        succeedLoader.toEntity(context, getTargetWorker(), params, listener).show(activity, type);
    }
}
