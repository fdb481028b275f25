/*
 * One waterfall layer in pure-cache mode. Without a bidding group, each loaded ad is taken out of
 * the layer and pushed into the cache pool, the listener hears success once, and show does
 * nothing.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;

/**
 * 瀑布流的一层，纯缓存模式：加载结果只放入缓存池
 */
public class AdLoaderStratifyGroupPushCache extends AbstractAdLoaderCompareBiddingStratifyGroup {

    /**
     * Set by the first loaded ad, so later ads only fill the pool and do not repeat the success
     * callback.
     */
    private boolean mCallbackSuccess;

    public AdLoaderStratifyGroupPushCache(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
        AD_STRATIFY_TAG = "广告组[" + adPositionID + "]，策略ID[" + parameter.getStgId() + "],分层[" + priorityS + "]，[纯缓存模式]：";
    }

    @Override
    protected void onAdLoadedCompare(AdLoader adLoader) {
        if (adLoaderBiddingStratifyGroup != null) {
            super.onAdLoadedCompare(adLoader);
            return;
        }
        // 不展示，成功的广告都放入缓存池，只回调一次成功
        deleteAdLoader(adLoader, false);
        autoPutCache(cacheKey, adLoader);
        if (!mCallbackSuccess) {
            mCallbackSuccess = true;
            super.onAdLoadedCompare(adLoader);
        }
    }

    /**
     * 只填充缓存，不展示
     */
    @Override
    public void show(Activity activity, int type) {
    }
}
