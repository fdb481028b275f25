/*
 * Loads one priority layer of ad sources at the same time and picks a single winner. A main-looper
 * timeout falls back first to a cache pool and then to the next layer. load starts every loader in
 * the chain and arms the timeout. Loader results arrive through onAdLoaded or onAdFailed, and
 * checkStatus then reports a winner, moves the result into the cache, or advances to the next
 * layer. When a bidding group is attached, success, failure and request-event reporting go to that
 * group instead of the listener. The timeout task and the callbacks share loadSucceed, isTimeOut
 * and hasCallbackSuccess.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCachePool;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;

public abstract class AbstractAdLoaderCompareBiddingStratifyGroup extends AbstractAdLoaderStratifyGroup {
    /**
     * 比价进行竞价分组
     */
    protected AbstractAdLoaderBiddingStratifyGroup adLoaderBiddingStratifyGroup;

    /**
     * Set true when this layer reports a loader. While it is true, getSucceedLoader reads the head
     * of this chain; otherwise it asks the next layer.
     */
    protected boolean loadSucceed;
    /**
     * Runs the timeout on the main looper. removeCallbacksAndMessages(null) cancels the pending
     * timeout once checkStatus has decided the layer's outcome.
     */
    protected final Handler timeOutHandler = new Handler(Looper.getMainLooper());
    /**
     * 当前成功返回的广告
     */
    private AdLoader currentSuccessAdLoader;
    /**
     * 是否已经回调过成功
     */
    private boolean hasCallbackSuccess;

    public AbstractAdLoaderCompareBiddingStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
    }

    public AbstractAdLoaderBiddingStratifyGroup getAdLoaderBiddingStratifyGroup() {
        return adLoaderBiddingStratifyGroup;
    }

    public void setAdLoaderBiddingStratifyGroup(AbstractAdLoaderBiddingStratifyGroup adLoaderBiddingStratifyGroup) {
        this.adLoaderBiddingStratifyGroup = adLoaderBiddingStratifyGroup;
    }

    @Override
    public AdLoader getSucceedLoader() {
        // The timeout and fallback success paths call insertFirstAdLoader before reporting, which
        // puts the reported loader at the head of the chain.
        if (loadSucceed && firstAdLoader != null) {
            return firstAdLoader.getSucceedLoader();
        }
        if (nextAdLoaderStratifyGroup != null) {
            return nextAdLoaderStratifyGroup.getSucceedLoader();
        }
        return null;
    }

    /**
     * 获取竞价成功结束后的广告实例
     */
    public AdLoader getAdWorkerSucceedLoader() {
        // 没有竞价分组时，返回普通组获取的广告
        if (adLoaderBiddingStratifyGroup != null) {
            // When a bidding group is present, the result comes from that group even if this layer
            // succeeded.
            return adLoaderBiddingStratifyGroup.getSucceedLoader();
        }
        return getSucceedLoader();
    }

    @Override
    public void load() {
        // The bidding group loads alongside this layer rather than replacing it, so the code
        // continues after starting it.
        if (adLoaderBiddingStratifyGroup != null) {
            adLoaderBiddingStratifyGroup.load();
            // 不影响其他分组，也走逻辑
        }
        // With no loaders, no timeout is armed. Control goes straight to the next layer, or to
        // onAdFailedCompare if this is the last layer.
        if (adLoadersIsEmpty()) {
            loadNext();
            return;
        }
        AdLoader adLoader = firstAdLoader;
        while (adLoader != null) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + "，" + adLoader.getSource().getSourceType() + " 开始加载", isWriteLog);
            adLoader.load();
            // Counts one unit request for this session for each loader started.
            getTargetWorker().addUnitRequestNum(sessionId);
            adLoader = adLoader.getNextLoader();
        }
        // If checkStatus has not cancelled it after bestWaiting ms, this marks the layer timed
        // out. From then on, any loader that succeeds is cached instead of reported (see
        // checkStatus).
        timeOutHandler.postDelayed(() -> {
            isTimeOut = true;
            loadSucceed = false;

            // A cached ad stands in for the live loaders. It is inserted at the head of the chain
            // so that getSucceedLoader returns it.
            AdLoader cacheLoader = getCache(cacheKey);
            if (cacheLoader != null) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "从缓存获取成功，" + cacheLoader.getPositionId(), isWriteLog);
                insertFirstAdLoader(cacheLoader);
                loadSucceed = true;
                onAdLoadedCompare(cacheLoader);
                hasCallbackSuccess = true;
                uploadAdUnitRequestEvent();
            } else {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败，失败原因：超时 & 从缓存获取失败", isWriteLog);
                // Only the last layer reports here, because loadNext will otherwise hand the
                // session to the next layer.
                if (nextAdLoaderStratifyGroup == null) {// 如果都没下一层了，上报失败事件
                    uploadAdUnitRequestEvent();
                }
                loadNext();
            }
        }, bestWaiting);
    }

    private AdLoader getCache(String key) {
        // The high-eCPM pool mode reads pool level 1; otherwise level 0 is read with the same key
        // and session.
        if (targetWorker.isFillHighEcpmPoolMode()) {
            // 从高ecpm池子中获取
            return AdCachePool.getInstance().getCache(key, sessionId, 1);
        }
        // 从普通池子中获取获取
        return AdCachePool.getInstance().getCache(key, sessionId, 0);
    }

    @Override
    protected void onAdLoaded(AdLoader adLoader) {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 加载成功", isWriteLog);
        checkStatus(adLoader);
        uploadAdUnitRequestEvent();
    }

    /**
     * Decides the layer's outcome from each loader result. The loader can be reported at once,
     * parked in the cache as a candidate, or used to trigger reporting an earlier candidate or
     * moving to the next layer. It does nothing once the chain has been emptied.
     */
    protected void checkStatus(AdLoader adLoader) {
        if (adLoadersIsEmpty()) {// 加载的子位置为空时拦截
            return;
        }
        if (adLoader.loadSucceed) {// 单个能成功
            addAdLoadedSuccessCount(adLoader);
            // After the timeout the layer has already decided, so a late success is removed from
            // the chain and cached for later requests.
            if (isTimeOut) {// 单个成功时，如果超时了，自动放缓存池
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 放缓存池，id是： " + adLoader.getPositionId(), isWriteLog);
                deleteAdLoader(adLoader);
                autoPutCache(cacheKey, adLoader);
                return;
            }
            // When preHasLoadNoSucceed allows it, the success is reported immediately and the
            // timeout is cancelled.
            if (preHasLoadNoSucceed(adLoader)) {
                timeOutHandler.removeCallbacksAndMessages(null);
                loadSucceed = true;
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 回调加载成功，id是： " + adLoader.getPositionId(), isWriteLog);
                onAdLoadedCompare(adLoader);
                hasCallbackSuccess = true;
                return;
            }
            // The lower getWeightL wins. For example, a held candidate with weight 5 is replaced
            // by a new success with weight 3. At equal weights the earlier candidate is kept.
            if (currentSuccessAdLoader == null || currentSuccessAdLoader.getWeightL() > adLoader.getWeightL()) {
                currentSuccessAdLoader = adLoader; // 选决胜的那个
            }
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 放缓存池，id是： " + adLoader.getPositionId(), isWriteLog);
            // Every success that is not reported is removed from the chain and cached.
            // currentSuccessAdLoader still refers to the best one, so the failure branch can
            // reinsert it.
            deleteAdLoader(adLoader);
            autoPutCache(cacheKey, adLoader);
        } else {
            // A failure can unblock a waiting candidate. If preHasLoadNoSucceed now passes for the
            // held loader, it is put back at the head of the chain and reported.
            if (currentSuccessAdLoader != null && !hasCallbackSuccess) { // 如果上一个成功时轮到自己了，现在自己失败了，回调上一个
                if (preHasLoadNoSucceed(currentSuccessAdLoader)) {
                    timeOutHandler.removeCallbacksAndMessages(null);
                    loadSucceed = true;
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + currentSuccessAdLoader.getIndex() + "]，" + currentSuccessAdLoader.getPositionId() + " 回调加载成功，id是： " + currentSuccessAdLoader.getPositionId(), isWriteLog);
                    insertFirstAdLoader(currentSuccessAdLoader);
                    onAdLoadedCompare(currentSuccessAdLoader);
                    hasCallbackSuccess = true;
                    return;
                }
            }
            // Gives up on this layer only when every loader failed and no candidate is held.
            if (allAdLoaderLoadError() && currentSuccessAdLoader == null) {// 全部都失败
                timeOutHandler.removeCallbacksAndMessages(null);
                loadSucceed = false;
                clearAdLoader(true);
                // After a timeout, the timeout task has already called loadNext, so skipping it
                // here avoids loading the next layer twice.
                if (!isTimeOut) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + " 全部加载失败，准备加载下一层", isWriteLog);
                    loadNext();
                }
            }
        }
    }

    @Override
    protected void onAdFailed(AdLoader adLoader) {
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 加载失败", isWriteLog);
        checkStatus(adLoader);
        uploadAdUnitRequestEvent();
    }

    @Override
    protected void loadNext() {
        if (nextAdLoaderStratifyGroup != null) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "开始下一个广告组加载 sceneAdId:" + adPositionID, isWriteLog);
            nextAdLoaderStratifyGroup.load();
        } else {
            onAdFailedCompare();
        }
    }

    @Override
    protected void uploadAdUnitRequestEvent() {
        // With a bidding group, that group does all event reporting, so none of the checks below
        // run.
        if (adLoaderBiddingStratifyGroup != null) {
            // 交给竞价分组上报 AbstractAdLoaderBiddingStratifyGroup#uploadAdUnitRequestEvent
            adLoaderBiddingStratifyGroup.uploadAdUnitRequestEvent();
            return;
        }
        // When every loader failed, only the last layer reports; otherwise reporting is left to
        // the next layer.
        if (allAdLoaderLoadError()) { // 如果全部错误
            if (nextAdLoaderStratifyGroup == null) { // 如果都没下一层了，上报失败事件
                getTargetWorker().uploadAdUnitRequestEvent(sessionId);
            }
        } else {
            // When every loader is processed and none was reported, the rule is the same: report
            // only on the last layer.
            if (allAdLoaderParentHasProcess() && !loadSucceed) {// 都处理完了，且没有加载成功
                if (nextAdLoaderStratifyGroup == null) {
                    getTargetWorker().uploadAdUnitRequestEvent(sessionId);
                }
                return;
            }
            // After a timeout, the event is reported if this or a later layer has a winner, or if
            // there is no later layer.
            if (isTimeOut) {
                if (getSucceedLoader() != null) {// 超时成功
                    getTargetWorker().uploadAdUnitRequestEvent(sessionId);
                    return;
                }
                if (nextAdLoaderStratifyGroup == null) {// 以及没下一层了，直接上报
                    getTargetWorker().uploadAdUnitRequestEvent(sessionId);
                    return;
                }
            }
            // Reached when every loader was processed and the layer succeeded, so the event is
            // reported.
            if (allAdLoaderParentHasProcess()) {// 都处理完了，且加载成功
                getTargetWorker().uploadAdUnitRequestEvent(sessionId);
            }
        }
    }

    protected void onAdLoadedCompare(AdLoader adLoader) {
        // The bidding group receives this layer and compares eCPMs itself; the listener is not
        // called here.
        if (adLoaderBiddingStratifyGroup != null) { // 如果有竞价分组，走竞价分组逻辑
            // 交给竞价分组 AbstractAdLoaderBiddingStratifyGroup
            adLoaderBiddingStratifyGroup.compareBiddingGroupECPM(this);
            return;
        }
        // 无竞价分组，回调监听
        ThreadUtils.runInUIThread(() -> {
            // Debug messages and the listener callback both run on the UI thread.
            try {
                if (targetWorker != null) {
                    targetWorker.appendDebugMessage("广告源：" + adLoader.getSource().getSourceType());
                    targetWorker.appendDebugMessage("策略中的优先级：" + priorityS);
                    targetWorker.appendDebugMessage("优先级中的权重：" + adLoader.getWeightL());
                    targetWorker.appendDebugMessage("是否从缓存获取：" + targetWorker.isCacheMode());
                    targetWorker.appendDebugMessage("广告源ID：" + adLoader.getPositionId());
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } catch (Exception e) {
                // Before rethrowing, schedules a failure stat on a worker thread after 6000 ms.
                // The stat holds the exception class, message and every stack frame, joined by
                // semicolons.
                ThreadUtils.runInGlobalWorkThreadDelay(() -> {
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("广告加载成功后报错了;").append(e.getClass().getName()).append(e.getMessage());
                        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                            stringBuilder.append(";").append(stackTraceElement.toString());
                        }
                        adLoader.loadFailStat(stringBuilder.toString());
                    } catch (Exception ignored) {
                    }
                }, 6000);
                // The exception is rethrown so the failure still surfaces on the UI thread after
                // it has been recorded.
                throw e;
            }
        });
    }

    protected void onAdFailedCompare() {
        if (adLoaderBiddingStratifyGroup != null) {
            // 交给竞价分组 AbstractAdLoaderBiddingStratifyGroup
            adLoaderBiddingStratifyGroup.compareBiddingGroupECPM(null);
            return;
        }
        // 回调给上一层，失败了
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "所有广告组加载失败 sceneAdId:" + adPositionID, isWriteLog);
        ThreadUtils.runInUIThread(() -> {
            if (targetWorker != null) {
                targetWorker.appendDebugMessage("所有广告组加载失败");
            }
            if (listener != null) {
                listener.onAdFailed("all ad load failed");
            }
        });
    }

    @Override
    public void destroy() {
        // 竞价分组一并销毁
        if (adLoaderBiddingStratifyGroup != null) {
            // The bidding group is destroyed together with this layer.
            adLoaderBiddingStratifyGroup.destroy();
        }
        // Cancels a pending timeout so that it cannot fire after destroy.
        timeOutHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }

}
