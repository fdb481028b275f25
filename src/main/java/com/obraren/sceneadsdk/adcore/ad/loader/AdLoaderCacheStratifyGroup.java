/*
 * Serves an ad the group already holds, from the cache or a shared virtual position, instead of
 * requesting one; newForCache wraps a single AdLoader as the group's first loader. load hands that
 * loader straight to the parent as loaded. onAdLoaded and onAdFailed both feed checkStatus, which
 * sets loadSucceed and notifies the listener on success. show reads loadSucceed: if the held
 * loader was already shown it fetches a fresh one from the cache and calls itself again, otherwise
 * it builds an entity loader and shows that. loadNext and uploadAdUnitRequestEvent are empty, so
 * there is no later loader to fall back to.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;

import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCachePool;
import com.obraren.sceneadsdk.adcore.core.IAdListener2;
import com.obraren.sceneadsdk.adcore.core.bean.ErrorInfo;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;

public class AdLoaderCacheStratifyGroup extends AbstractAdLoaderStratifyGroup {

    /**
     * Set by checkStatus, cleared by show when nothing can be shown, and set again when show swaps
     * in a normal cache entry.
     */
    protected boolean loadSucceed;

    public AdLoaderCacheStratifyGroup(ParameterAdLoaderStratifyGroup parameterAdLoaderStratifyGroup) {
        super(parameterAdLoaderStratifyGroup);

        // The mode tag is picked once from the worker, and AD_STRATIFY_TAG prefixes every log line
        // this group writes.
        String tag = targetWorker.isVAdPosIdRequestMode() ? "[共享虚拟位加载模式]" : "[纯缓存加载模式]";
        AD_STRATIFY_TAG = "广告组[" + adPositionID + "]，策略ID[" + parameterAdLoaderStratifyGroup.getStgId() + "]," +
                          "分层[" + priorityS + "]，" + tag + "：";
    }

    /**
     * The returned group holds exactly the given loader, which becomes firstAdLoader.
     */
    public static AdLoaderCacheStratifyGroup newForCache(ParameterAdLoaderStratifyGroup parameterAdLoaderStratifyGroup,
                                                         AdLoader adLoader) {

        AdLoaderCacheStratifyGroup group = new AdLoaderCacheStratifyGroup(parameterAdLoaderStratifyGroup);
        group.addAdLoader(adLoader);

        return group;
    }

    @Override
    public void load() {
        // With no loaders the parent gets no callback at all.
        if (adLoadersIsEmpty()) {
            return;
        }

        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "从缓存获取成功，" + firstAdLoader.getPositionId());
        // No request is made here; the held loader is reported as loaded immediately.
        parentOnAdLoaded(firstAdLoader);
    }

    @Override
    public AdLoader getSucceedLoader() {
        AdLoader adLoader = null;
        // Returns null until checkStatus has recorded a successful result, so show takes its
        // failed-load path before that.
        if (loadSucceed && firstAdLoader != null) {
            adLoader = firstAdLoader.getSucceedLoader();
        }
        return adLoader;
    }

    @Override
    public void show(Activity activity, int viewPosition) {
        final AdLoader adLoader = getSucceedLoader();
        // A failed load goes on below, where a shared virtual position still tries the cache.
        if (adLoader == null && loadSucceed) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败，回调", isWriteLog);
            loadSucceed = false;
            if (listener != null) {
                listener.onAdShowFailed();
            }
            return;
        }

        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "调用show", isWriteLog);
        if (loadSucceed) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载成功，调用AdLoader.show", isWriteLog);
            // A re-fetch happens only for a loader that came from the cache, a virtual position
            // request or the high-ECPM pool and has already been shown; isHighEcpmPoolCache also
            // picks which pool autoGetCache reads.
            if ((adLoader.isCache() || adLoader.isVADPosIdRequest() || adLoader.isHighEcpmPoolCache()) && adLoader.isHasTransferShow()) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "缓存获取的AdLoader已经展示过，" + adLoader.getPositionId(), isWriteLog);
                // 重新获取
                final AdLoader cacheLoader = autoGetCache(adLoader.isHighEcpmPoolCache());
                if (cacheLoader != null) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "重新从缓存获取成功，" + cacheLoader.getPositionId(), isWriteLog);

                    // The shown loader is replaced at the front, so the recursive show reaches the
                    // fresh one through getSucceedLoader while loadSucceed stays true.
                    deleteAdLoader(adLoader);
                    insertFirstAdLoader(cacheLoader);

                    show(activity, viewPosition);
                } else {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "获取不到缓存的AdLoader返回展示失败", isWriteLog);
                    // Clearing the flag sends the next show call down the failed-load branch.
                    loadSucceed = false;
                    // In virtual position mode an IAdListener2 gets error code 0; otherwise the
                    // 503 stat is written and the plain callback fires.
                    if (getTargetWorker() != null
                        && getTargetWorker().isVAdPosIdRequestMode() && listener != null
                        && listener instanceof IAdListener2) {
                        adLoader.showFailStat("0-该虚拟位广告正在加载中");
                        ((IAdListener2) listener).onAdShowFailed(new ErrorInfo(0, "该虚拟位广告正在加载中"));
                    } else {
                        adLoader.showFailStat("503-当前广告位已经被展示过");
                        if (listener != null) {
                            listener.onAdShowFailed();
                        }
                    }
                }
            } else {
                // The ad is shown through an entity built for this group's context, worker, params
                // and listener, not through the held loader itself.
                final AdLoader entity = adLoader.toEntity(context, getTargetWorker(), params, listener);
                entity.show(activity, viewPosition);
            }
        } else {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败", isWriteLog);
            // 共享虚拟位的时候，尝试去看下缓存，若缓存有则展示缓存
            if (getTargetWorker() != null && getTargetWorker().isVAdPosIdRequestMode()) {
                // The lookup uses the inherited cacheKey.
                final AdLoader normalCacheLoader = AdCachePool.getInstance().getNormalCache(cacheKey);
                if (normalCacheLoader != null) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "重新从缓存获取成功，" + normalCacheLoader.getPositionId(), isWriteLog);

                    deleteAdLoader(adLoader);
                    insertFirstAdLoader(normalCacheLoader);
                    // The flag is set before recursing so the swapped-in loader takes the success
                    // branch.
                    loadSucceed = true;

                    show(activity, viewPosition);
                } else {
                    if (listener != null && listener instanceof IAdListener2) {
                        ((IAdListener2) listener).onAdShowFailed(new ErrorInfo(0, "该虚拟位广告正在加载中"));
                    } else if (listener != null) {
                        listener.onAdShowFailed();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onAdShowFailed();
                }
            }
        }
    }

    /**
     * Empty: this group never moves on to another loader.
     */
    @Override
    protected void loadNext() {
    }

    @Override
    protected void onAdLoaded(AdLoader adLoader) {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，"
                                  + adLoader.getPositionId() + " 加载成功", isWriteLog);
        checkStatus(adLoader);
    }

    @Override
    protected void onAdFailed(AdLoader adLoader) {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，"
                                  + adLoader.getPositionId() + " 加载失败", isWriteLog);
        checkStatus(adLoader);
    }

    @Override
    protected void uploadAdUnitRequestEvent() {

    }

    /**
     * Ignores callbacks once the loader list is empty; success sets the flag and calls onAdLoaded,
     * failure only clears the flag and calls no listener.
     */
    private void checkStatus(AdLoader adLoader) {
        if (adLoadersIsEmpty()) {
            return;
        }

        if (adLoader.loadSucceed) {
            /**
             * 主流程，加载成功
             */
            try {
                loadSucceed = true;

                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，"
                                          + adLoader.getPositionId() + " 回调加载成功，id是： " + adLoader.getPositionId(), isWriteLog);

                if (listener != null) {
                    listener.onAdLoaded();
                }
            } catch (Exception e) {
                // If the listener throws, the exception is rethrown at once, and after a 6000 ms
                // delay its class, message and stack frames, joined by ";", are recorded through
                // loadFailStat on a work thread.
                ThreadUtils.runInGlobalWorkThreadDelay(() -> {
                    try {
                        StringBuilder stackTraceStringBuilder = new StringBuilder("广告加载成功后报错了;");
                        stackTraceStringBuilder.append(e.getClass().getName()).append(e.getMessage());
                        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                            stackTraceStringBuilder.append(";").append(stackTraceElement.toString());
                        }
                        adLoader.loadFailStat(stackTraceStringBuilder.toString());
                    } catch (Exception ignored) {}
                }, 6000);
                throw e;
            }
        } else {
            loadSucceed = false;
        }
    }
}
