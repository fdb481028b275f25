/*
 * Runs one bidding layer of ad loaders: every loader in the layer's linked list starts at once,
 * and the layer then waits for their results, a main-thread timeout, and the outcome of a separate
 * compare group before choosing a winner. onAdLoaded and onAdFailed feed checkStatus, which keeps
 * the highest-ECPM successful loader at the head of the list. checkStatus calls
 * compareCompareGroupECPM once every loader has reported, and on a total failure it goes through
 * loadNext. compareBiddingGroupECPM records the compare group's result, and
 * compareCompareGroupECPM returns early until that has happened, so in most cases the decision is
 * made by whichever side finishes second. The winner is placed first so getSucceedLoader returns
 * it, and listeners are told on the UI thread; subclasses supply biddingEcpmMoreThanTheCompare.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;

/**
 * 分层策略实现
 */
public abstract class AbstractAdLoaderBiddingStratifyGroup extends AbstractAdLoaderStratifyGroup {
    /**
     * 超时Handler
     */
    protected final Handler timeOutHandler = new Handler(Looper.getMainLooper());
    /**
     * 对比组广告 Loader, 如果有竞价ECPM对比组广告的话
     */
    protected AdLoader compareGroupAdLoader;

    /**
     * 是否超时
     */
    protected boolean isTimeOut;

    /**
     * 加载成功
     */
    protected boolean loadSucceed;

    /**
     * 是否已加载
     */
    protected boolean loaded;

    /**
     * 对比组广告 Loader 是否加载过结果
     */
    protected boolean compareGroupAdLoaderHasLoad;

    /**
     * 对比的广告是否失败
     */
    protected boolean compareAdLoaderFail;

    /**
     * 对比的广告组
     */
    protected AbstractAdLoaderCompareBiddingStratifyGroup compareAdLoaderStratifyGroup;

    public AbstractAdLoaderBiddingStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        super(parameter);
    }

    /**
     * 如有竞价ECPM对比组广告，等着对比组的对比结果
     * 如果没有对比组广告，直接看自己的
     */
    @Override
    public void load() {
        // The loaded flag makes load run only once; a repeated call neither restarts the loaders
        // nor posts a second timeout.
        if (loaded) {
            return;
        }
        loaded = true;
        // An empty layer skips straight to loadNext, which marks failure and defers to the compare
        // group's result.
        if (adLoadersIsEmpty()) {
            // 该层没有加载广告
            loadNext();
            return;
        }
        AdLoader adLoader = firstAdLoader;
        // Walks the list through getNextLoader, starting every loader; each start counts as a
        // request even if that loader later fails.
        while (adLoader != null) {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId()
                    + "，" + adLoader.getSource().getSourceType() + " 开始加载", isWriteLog);
            adLoader.load();
            // 请求数统计，所有的请求都算
            getTargetWorker().addUnitRequestNum(sessionId);
            adLoader = adLoader.getNextLoader();
        }
        // After bestWaiting ms on the main looper, isTimeOut makes checkStatus drop later results.
        // Success is judged by firstAdLoaderHasLoadSuccess at that moment. The comparison still
        // waits if the compare group has not reported. This callback is removed once all loaders
        // report, and in destroy.
        timeOutHandler.postDelayed(() -> {
            isTimeOut = true;
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载失败，失败原因：超时", isWriteLog);
            loadSucceed = firstAdLoaderHasLoadSuccess();
            compareCompareGroupECPM();
        }, bestWaiting);
    }

    /**
     * 加载下一层
     */
    @Override
    protected void loadNext() {
        // 加载失败，即使有对比组，也不需要进行对比组广告的相互竞争比较，直接加载对比组即可
        loadSucceed = false;
        // Nothing moves to another layer here. The failure branch of compareCompareGroupECPM
        // either reports that everything failed or adopts the compare group's loader.
        compareCompareGroupECPM();
    }

    /**
     * 自己出价高，还是对比竞价组的高
     */
    public void compareCompareGroupECPM() {
        // Several paths call this method: the timeout, checkStatus, loadNext and
        // compareBiddingGroupECPM. This gate lets it proceed only after the compare group has
        // reported.
        if (!compareGroupAdLoaderHasLoad) {
            // 对比组广告还未加载结果
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "对比广告组还未加载", isWriteLog);
            return;
        }
        // 当前广告加载成功的有哪些
        final AdLoader bestLoader = getSucceedLoader();
        // getSucceedLoader returns null while loadSucceed is false, so both tests must pass for
        // this side to count as successful.
        if (loadSucceed && bestLoader != null) {
            // 广告加载成功
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "竞价广告组加载成功", isWriteLog);
            // 对比组广告是否加载成功
            if (!compareAdLoaderFail && compareGroupAdLoader != null) {
                // 对比组加载成功，需要将竞价组的ECPM和对比组的ECPM对比下
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "开始对比ECPM->，竞价组广告源ECPM："
                        + bestLoader.curADSourceEcpmPrice + ",对比组广告源ECPM："
                        + compareGroupAdLoader.thirdEcpm, isWriteLog);
                // A null ECPM on either side counts as a loss for this layer, and a tie goes to
                // this layer. For example, 12.0 against 12.0 wins here, while null against 5.0
                // goes to the compare branch.
                if (bestLoader.curADSourceEcpmPrice != null && compareGroupAdLoader.thirdEcpm != null && bestLoader.curADSourceEcpmPrice >= compareGroupAdLoader.thirdEcpm) {
                    // 竞价组广告源ECPM价值大于或等于对比组广告源
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "竞价组广告源ECPM价值大于或等于对比组广告源", isWriteLog);
                    biddingEcpmMoreThanTheCompare(bestLoader, compareGroupAdLoader);
                    // 竞价组胜利
                    // 虽然竞价组内部赢了，但是要看最终的赢家和对比组之间的赢家在外部广告组织中进行选择
                    AdLoader bestAdLoader = findHighestEcpmAdLoader(bestLoader);
                    // Sets the reference price passed to biddingECPMWin. That is this layer's
                    // runner-up if it is strictly above the compare ECPM; otherwise it is the
                    // compare loader. For example, with best 20 and compare 10, a runner-up at 15
                    // is used, while a runner-up at 8 is replaced by the compare loader.
                    if (bestAdLoader == null || bestAdLoader.curADSourceEcpmPrice == null || !(bestAdLoader.curADSourceEcpmPrice > compareGroupAdLoader.thirdEcpm)) {
                        // 本层次高ECPM不高于对比组时，以对比组作为竞胜参考
                        bestAdLoader = compareGroupAdLoader;
                    }
                    bestLoader.biddingECPMWin(bestAdLoader);
                    // 对比组广告组失败
                    if (compareAdLoaderStratifyGroup != null) {
                        // The compare group's ad lost, so its loaders are cleared.
                        compareAdLoaderStratifyGroup.clearAdLoader(false);
                    }
                } else {
                    // 对比组ECPM大于竞价组最优ECPM
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "竞价组广告源ECPM价值小于对比组广告源", isWriteLog);
                    // 最终对比组广告加载成功
                    loadSucceed = true;
                    // 把对比组广告从原分组删掉，后面插到最前面去
                    if (compareGroupAdLoader != null) {
                        // The compare ad won, so it is moved out of its own group and to the head
                        // of this layer. Setting loadSucceed above lets getSucceedLoader return
                        // it.
                        AbstractAdLoaderStratifyGroup parentAdLoaderStratifyGroup = compareGroupAdLoader.getParentAdLoaderStratifyGroup();
                        if (parentAdLoaderStratifyGroup != null) {
                            parentAdLoaderStratifyGroup.deleteAdLoader(compareGroupAdLoader, false);
                        }
                    }
                    // 由于不知道子位置是怎么安排的，这里直接插到最前面，这样才能被第一个选到
                    insertFirstAdLoader(compareGroupAdLoader);
                }
            } else {
                // 对比组加载失败，不需要将竞价组的ECPM和对比组的ECPM对比下
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "对比广告组加载失败", isWriteLog);
                // 对比组加载失败，竞价组获胜
                biddingEcpmMoreThanTheCompare(bestLoader, null);
                // With no compare result, the win reference is this layer's runner-up, which may
                // be null if no other loader succeeded.
                bestLoader.biddingECPMWin(findHighestEcpmAdLoader(bestLoader));
            }
            // 通知本层其他加载成功的广告竞价失败
            currentBiddingECPMLoss();
        } else {
            // 竞价组广告加载失败
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "竞价广告组加载失败", isWriteLog);
            // 加载失败，此时需要根据对比组广告是否加载成功，加载下一层
            if (compareAdLoaderFail) {
                // 对比组加载失败，不需要将竞价组的ECPM和对比组的ECPM对比下
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "对比广告组加载失败", isWriteLog);

                // 该层所有的子位置都请求完了，但是没有一个加载成功
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "所有广告组加载失败 sceneAdId:"
                        + adPositionID, isWriteLog);

                // Both sides failed, so the failure is reported on the UI thread. The return skips
                // the onAdLoaded notification below.
                ThreadUtils.runInUIThread(() -> {
                    if (targetWorker != null) {
                        targetWorker.appendDebugMessage("所有广告组加载失败");
                    }
                    if (listener != null) {
                        listener.onAdFailed("all ad load failed");
                    }
                });
                return;
            }
            // 最终对比组广告加载成功
            loadSucceed = true;
            // 把对比组广告从原分组删掉，后面插到最前面去
            if (compareGroupAdLoader != null) {
                // The compare flag is false only when compareGroupAdLoader was set non-null, so
                // the compare ad becomes this layer's result even though every bidding loader
                // failed.
                AbstractAdLoaderStratifyGroup parentAdLoaderStratifyGroup = compareGroupAdLoader.getParentAdLoaderStratifyGroup();
                if (parentAdLoaderStratifyGroup != null) {
                    parentAdLoaderStratifyGroup.deleteAdLoader(compareGroupAdLoader, false);
                }
            }
            // 由于不知道子位置是怎么安排的，这里直接插到最前面，这样才能被第一个选到
            insertFirstAdLoader(compareGroupAdLoader);
        }
        // Reached on every success path. Debug details come from the head loader, which is now the
        // winner.
        ThreadUtils.runInUIThread(() -> {
            if (targetWorker != null) {
                final AdLoader succeedLoader = getSucceedLoader();
                if (succeedLoader != null) {
                    targetWorker.appendDebugMessage("广告源：" + succeedLoader.getSource().getSourceType());
                    targetWorker.appendDebugMessage("策略中的优先级：" + succeedLoader.getPriorityS());
                    targetWorker.appendDebugMessage("优先级中的权重：" + succeedLoader.getWeightL());
                    targetWorker.appendDebugMessage("是否从缓存获取：" + targetWorker.isCacheMode());
                    targetWorker.appendDebugMessage("广告源ID：" + succeedLoader.getPositionId());
                }
            }
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onAdLoaded(AdLoader adLoader) {
        // Every result goes through checkStatus. The upload is attempted each time but goes out
        // only once both sides are complete.
        LogUtils.logi(AD_LOG_TAG, String.format("%s子位置[%d]，ecpm：%s，id：%s，type：%s 加载成功", AD_STRATIFY_TAG, adLoader.getIndex(), adLoader.curADSourceEcpmPrice, adLoader.getPositionId(), adLoader.getSource().getSourceType()), isWriteLog);
        checkStatus(adLoader);
        uploadAdUnitRequestEvent();
    }

    /**
     * 当前广告加载成功的有哪些
     *
     * @return 胜出，没有返回空
     */
    @Override
    public AdLoader getSucceedLoader() {
        // Before a decision this returns null even if some loaders have loaded. It then delegates
        // to the head loader, which is why winners are inserted first.
        if (!loadSucceed) {
            return null;
        }
        if (firstAdLoader == null) {
            return null;
        }
        return firstAdLoader.getSucceedLoader();
    }

    /**
     * 检查状态
     *
     * @param adLoader 当前成功还是失败
     */
    protected void checkStatus(AdLoader adLoader) {
        // Once the layer has been cleared, late results are ignored.
        if (adLoadersIsEmpty()) {
            return;
        }
        // 是否超时
        if (isTimeOut) {
            // 分层超时，不处理
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "分层超时，不处理", isWriteLog);
            // After a timeout, a late result is only removed; the decision was already attempted
            // by the timeout callback.
            deleteAdLoader(adLoader);
            return;
        }
        if (adLoader.loadSucceed) {
            // 当前层加载成功的数量统计
            addAdLoadedSuccessCount(adLoader);
            // 加载成功
            // 刷新本层当前有哪些加载成功的，最好的排在前面
            AdLoader bestAdLoader = findHighestEcpmAdLoader();
            if (bestAdLoader != null) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "当前已加载完的AdLoader中挑选出ecpm最高的AdLoader", isWriteLog);
                // 把自己删掉，先保存下，后面插到最前面去
                deleteAdLoader(bestAdLoader, false);
                // 由于不知道子位置是怎么安排的，这里直接插到最前面，这样才能被第一个选到
                insertFirstAdLoader(bestAdLoader);
                // 通知本层其他未加载成功的广告当前最高ECPM
                notifyCompareGroupAdLoaderEcpm(bestAdLoader);
            }
            // 如果该层所有广告组都加载完了
            if (allAdLoaderParentHasProcess()) {
                // 加载完了，所有广告都加载完了
                timeOutHandler.removeCallbacksAndMessages(null);
                // findHighestEcpmAdLoader skips null ECPMs. If the only successes report no ECPM,
                // loadSucceed is left unchanged here.
                if (bestAdLoader != null) {
                    loadSucceed = true;
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + bestAdLoader.getPositionId() + "，" + bestAdLoader.getSource().getSourceType(), isWriteLog);
                }
                // 自己出价高，还是对比竞价组的高
                compareCompareGroupECPM();
            } else {
                // Otherwise the layer waits for more results or for the timeout.
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "分层当中所有价值ecpm广告还未加载成功", isWriteLog);
            }
            return;
        }
        // 广告加载失败，从当前广告分层策略中移除
        deleteAdLoader(adLoader);
        // 如果该层所有广告组的所有子位置都返回了
        if (allAdLoaderParentHasProcess() && firstAdLoaderHasLoadSuccess()) {
            // 本层最优的广告已加载成功
            timeOutHandler.removeCallbacksAndMessages(null);
            // Covers the case where the last loader to report fails after earlier successes: the
            // success branch never saw everything finish, so the decision is made here.
            loadSucceed = true;
            compareCompareGroupECPM();
            return;
        }
        // 如果该层所有广告都失败了，则加载下一层
        if (allAdLoaderLoadError()) {
            // Every loader failed: the timeout is cancelled, the layer is emptied, and loadNext
            // still waits on the compare group.
            timeOutHandler.removeCallbacksAndMessages(null);
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "全部加载失败", isWriteLog);
            // 没有加载成功的，直接清空
            clearAdLoader(true);
            loadNext();
        }
    }

    /**
     * 找到本层ECPM最高的
     */
    private AdLoader findHighestEcpmAdLoader() {
        // 该层没有加载广告
        if (firstAdLoader == null) {
            return null;
        }
        // Only loaders that have a result, succeeded and report a non-null ECPM are candidates.
        // The strict > keeps the earliest loader on ties: prices [10, null, 10, 12] pick the 12,
        // and [10, 10] pick the first. It returns null when there is no candidate.
        AdLoader bestAdLoader = null;
        AdLoader adLoader = firstAdLoader;
        while (adLoader != null) {
            if (!adLoader.mHasLoadResult || !adLoader.loadSucceed) {
                adLoader = adLoader.getNextLoader();
                continue;
            }
            if ((bestAdLoader == null && adLoader.curADSourceEcpmPrice != null)
                    || (adLoader.curADSourceEcpmPrice != null && adLoader.curADSourceEcpmPrice > bestAdLoader.curADSourceEcpmPrice)) {
                bestAdLoader = adLoader;
            }
            adLoader = adLoader.getNextLoader();
        }
        return bestAdLoader;
    }

    /**
     * 找到本层除给定AdLoader外ECPM最高的
     *
     * @param loader 给定AdLoader
     */
    private AdLoader findHighestEcpmAdLoader(AdLoader loader) {
        // 该层没有加载广告
        if (firstAdLoader == null) {
            return null;
        }
        // Same scan as the overload above, but excluding the given loader, so it yields the
        // runner-up used as a reference price.
        AdLoader bestAdLoader = null;
        AdLoader adLoader = firstAdLoader;
        while (adLoader != null) {
            if (adLoader == loader
                    || !adLoader.mHasLoadResult
                    || !adLoader.loadSucceed) {
                adLoader = adLoader.getNextLoader();
                continue;
            }
            if ((bestAdLoader == null && adLoader.curADSourceEcpmPrice != null)
                    || (adLoader.curADSourceEcpmPrice != null && adLoader.curADSourceEcpmPrice > bestAdLoader.curADSourceEcpmPrice)) {
                bestAdLoader = adLoader;
            }
            adLoader = adLoader.getNextLoader();
        }
        return bestAdLoader;
    }

    /**
     * 通知本层除第一个外其他加载成功的广告竞价失败
     */
    private void currentBiddingECPMLoss() {
        if (firstAdLoader == null) {
            return;
        }
        // The head is taken as the winner because the decision paths put it first. Every other
        // loader that succeeded receives biddingECPMLoss with the head as reference.
        AdLoader highestEcpm = firstAdLoader;
        AdLoader curPriorityLoader = firstAdLoader;
        while (curPriorityLoader != null) {
            // 已经成功的才需要通知失败
            if (curPriorityLoader.mHasLoadResult && curPriorityLoader.loadSucceed
                    && curPriorityLoader != highestEcpm) {
                curPriorityLoader.biddingECPMLoss(highestEcpm);
            }
            curPriorityLoader = curPriorityLoader.getNextLoader();
        }
    }

    /**
     * 某个广告加载失败
     *
     * @param adLoader 加载失败的广告
     */
    @Override
    protected void onAdFailed(AdLoader adLoader) {
        // Failures take the same path as successes, so checkStatus can detect completion or total
        // failure.
        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "子位置[" + adLoader.getIndex() + "]，" + adLoader.getPositionId() + " 加载失败", isWriteLog);
        checkStatus(adLoader);
        uploadAdUnitRequestEvent();
    }

    /**
     * 上传广告单元加载事件
     */
    @Override
    protected void uploadAdUnitRequestEvent() {
        // 1、对比组广告未加载，等着
        // 2、对比组广告组未加载，等着
        if (compareAdLoaderStratifyGroup != null) {
            // 如果有，等着，对比组广告组是否等待
            if (!compareGroupAdLoaderHasLoad) {
                return;
            }
            // With a compare group present, the upload also waits until every loader in that group
            // has reported.
            if (!compareAdLoaderStratifyGroup.allAdLoaderParentHasProcess()) {
                return;
            }
        } else {
            // 如果没有，直接看自己的对比组广告
            if (!compareGroupAdLoaderHasLoad) {
                // A null compare group still sets the reported flag, so that flag alone is enough
                // here.
                return;
            }
        }
        // 3、自己的广告组未加载，等着
        if (!allAdLoaderParentHasProcess()) {
            return;
        }
        // Reached only when both this layer and the compare side have finished reporting.
        getTargetWorker().uploadAdUnitRequestEvent(sessionId);
    }

    /**
     * 对比组加载完成，记录对比组结果并尝试对比
     *
     * @param compareAdLoaderStratifyGroup 对比的广告组
     */
    public void compareBiddingGroupECPM(AbstractAdLoaderCompareBiddingStratifyGroup compareAdLoaderStratifyGroup) {
        // The compare side calls this when it is done. A null group, or a group with no succeeded
        // loader, marks the compare side as failed.
        this.compareAdLoaderStratifyGroup = compareAdLoaderStratifyGroup;
        this.compareGroupAdLoaderHasLoad = true;
        if (this.compareAdLoaderStratifyGroup == null) {
            this.compareAdLoaderFail = true;
        } else {
            this.compareGroupAdLoader = this.compareAdLoaderStratifyGroup.getSucceedLoader();
            this.compareAdLoaderFail = this.compareGroupAdLoader == null;
        }
        // 对比组广告已经加载，开始对比；超时后不再等本层未返回的广告
        if (isTimeOut || allAdLoaderParentHasProcess()) {
            compareCompareGroupECPM();
            uploadAdUnitRequestEvent();
        } else {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "竞价广告组还未加载", isWriteLog);
            if (compareGroupAdLoader != null) {
                notifyCompareGroupAdLoaderEcpm(compareGroupAdLoader);
            }
        }
    }

    /**
     * 通知竞价组广告的ECPM
     *
     * @param adLoader 告诉当前广告，我的最高价是多少，你比这个低，你就不行
     */
    private void notifyCompareGroupAdLoaderEcpm(AdLoader adLoader) {
        // The given loader and loaders that already succeeded are skipped. Pending or failed
        // loaders receive the price through compareGroupAdLoaderEcpm.
        if (adLoader == null) {
            return;
        }
        if (firstAdLoader == null) {
            return;
        }
        AdLoader curAdLoader = firstAdLoader;
        while (curAdLoader != null) {
            if (curAdLoader == adLoader) {
                // 不通知自己
                curAdLoader = curAdLoader.getNextLoader();
                continue;
            }
            if (curAdLoader.mHasLoadResult && curAdLoader.loadSucceed) {
                // 自己已经上报加载结果了，不需要知道竞争对手的加载情况了
                curAdLoader = curAdLoader.getNextLoader();
                continue;
            }
            // 告诉当前广告，我的最高价是多少，你比这个低，你就不行
            curAdLoader.compareGroupAdLoaderEcpm(adLoader);
            curAdLoader = curAdLoader.getNextLoader();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // Removing the callbacks keeps the timeout from firing on a destroyed layer.
        super.destroy();
        timeOutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 竞价组ECPM不低于对比组时回调
     *
     * @param currentAdLoader    当前广告
     * @param compareGroupLoader 对比组广告
     */
    protected abstract void biddingEcpmMoreThanTheCompare(AdLoader currentAdLoader, AdLoader compareGroupLoader);
}
