/*
 * Manages one tier of ad loaders for a single ad position. The loaders form a doubly linked list
 * that is built through addAdLoader and insertFirstAdLoader. Tiers are chained through
 * nextAdLoaderStratifyGroup, and each link must have the same concrete class. Subclasses implement
 * loading, showing and the result handlers. Loaders report back through parentOnAdLoaded and
 * parentOnAdFailed, which mark the loader as processed on the UI thread before the subclass
 * handler runs. The cache helpers store and read loaders in AdCachePool, using either the normal
 * pool or the high-ECPM pool depending on the worker's mode.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCachePool;
import com.obraren.sceneadsdk.adcore.ad.statistics.StatisticsHelp;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;

/**
 * 类描述：abstract 广告组抽象类，广告组为同一广告位，iterate为广告源
 */
public abstract class AbstractAdLoaderStratifyGroup {
    /**
     * The constructor appends adPositionID to this tag, so each instance logs under its own
     * position.
     */
    public String AD_LOG_TAG = "xmscenesdk_StratifyGroup_";
    /**
     * Subclass constructors fill this in, and it prefixes their log messages.
     */
    public String AD_STRATIFY_TAG;

    protected final AdWorker targetWorker;
    protected String sessionId;
    protected IAdListener listener;
    protected final int priorityS;
    protected final Context context;
    protected final String adPositionID;
    protected final AdWorkerParams params;
    protected final String cacheKey;
    protected long bestWaiting;
    protected boolean isWriteLog;
    protected boolean isTimeOut;
    private final int adPositionType;
    /**
     * Head and tail of the loader list, linked both ways through setNextLoader/setPreLoader. The
     * tail is only used when appending.
     */
    protected AdLoader firstAdLoader;
    protected AdLoader lastAdLoader;
    /**
     * Set only through setNextLoaderGroup. destroy cascades down this chain.
     */
    protected AbstractAdLoaderStratifyGroup nextAdLoaderStratifyGroup;

    public long getBestWaiting() {
        return bestWaiting;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public void setBestWaiting(long bestWaiting) {
        this.bestWaiting = bestWaiting;
    }

    public String getAdPositionID() {
        return adPositionID;
    }

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    public AbstractAdLoaderStratifyGroup(ParameterAdLoaderStratifyGroup parameter) {
        targetWorker = parameter.getTargetWorker();
        sessionId = parameter.getSessionId();
        priorityS = parameter.getPriorityS();
        adPositionID = parameter.getAdPositionID();
        // The cache key comes from the target worker rather than the parameter, so the parameter
        // must carry a non-null worker.
        cacheKey = targetWorker.getCacheKey();
        listener = parameter.getListener();
        params = parameter.getAdWorkerParams();
        context = parameter.getContext();
        adPositionType = parameter.getAdPositionType();
        AD_LOG_TAG = AD_LOG_TAG + adPositionID;
    }

    /**
     * 广告加载
     */
    public abstract void load();


    /**
     * 广告展示
     *
     * @param activity
     * @param type
     */
    public abstract void show(final Activity activity, final int type);


    /**
     * 加载子组广告
     */
    protected abstract void loadNext();


    /**
     * 由子组类控制何时上报广告单元请求事件
     */
    protected abstract void uploadAdUnitRequestEvent();

    /**
     * 广告加载成功
     *
     * @param loader 子广告加载对象AdLoader
     */
    protected abstract void onAdLoaded(AdLoader loader);


    /**
     * 广告加载失败
     *
     * @param loader 子广告加载对象AdLoader
     */
    protected abstract void onAdFailed(AdLoader loader);


    /**
     * Posts to the UI thread so subclass handlers always run there. The loader is marked before
     * onAdLoaded so allAdLoaderParentHasProcess already counts it during the handler.
     */
    protected void parentOnAdLoaded(final AdLoader loader) {
        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                loader.markParentHasProcess();
                onAdLoaded(loader);
            }
        });

    }



    protected void parentOnAdFailed(final AdLoader loader) {
        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                loader.markParentHasProcess();
                onAdFailed(loader);
            }
        });
    }

    public void setNextLoaderGroup(AbstractAdLoaderStratifyGroup nextLoaderGroup) {
        // Compares exact runtime classes, so even a subclass of this group's class is rejected.
        if (nextLoaderGroup.getClass() != this.getClass()) {
            throw new IllegalArgumentException("传入的nextLoaderGroup必须跟当前类同一类型");
        }
        this.nextAdLoaderStratifyGroup = nextLoaderGroup;
    }

    public AbstractAdLoaderStratifyGroup getNextAdLoaderStratifyGroup() {
        return nextAdLoaderStratifyGroup;
    }


    /**
     * Mode selects the pool argument: 1 in high-ECPM-pool mode, otherwise 0. The key is passed
     * through unchanged.
     */
    protected void autoPutCache(String cacheKey, AdLoader loader) {
        if (targetWorker.isFillHighEcpmPoolMode()) {
            AdCachePool.getInstance().putCache(cacheKey, 1, loader);
        } else {
            AdCachePool.getInstance().putCache(cacheKey, 0, loader);
        }
    }

    /**
     * With the flag set and a high-pool ad present, both pools are peeked and only the winner is
     * fetched with the full getter. Without the flag, the normal pool alone is used.
     */
    protected AdLoader autoGetCache(boolean isHighEcpmPoolCache) {
        AdLoader result = null;
        String normalCacheKey = targetWorker.getNormalCacheKey();
        String highEcpmCacheKey = targetWorker.getHighEcpmPoolCacheKey();
        if (isHighEcpmPoolCache) {
            AdLoader highCache = AdCachePool.getInstance().getHighCacheJustReadNoShow(highEcpmCacheKey);
            if (highCache != null) {
                AdLoader normalCache = AdCachePool.getInstance().getNormalCacheJustReadNoShow(normalCacheKey);
                if (normalCache != null) {
                    //选取ecpm高的展示
                    if (normalCache.getEcpm() >= highCache.getEcpm()) {
                        result = AdCachePool.getInstance().getNormalCache(normalCacheKey);
                        //记录普通缓存池的广告和高价缓存池有胜负ECPM
                        result.getStatisticsAdBean().setAdPoolCachePlacementEcpm(highCache.getEcpm());
                        //记录高价池丢失给普通缓存池的ECPM
                        highCache.getStatisticsAdBean().setWinAdPoolCachePlacementEcpm(normalCache.getEcpm());
                        // The high-pool ad that lost the comparison is reported as a failure.
                        StatisticsHelp.adposFailure(highCache.getStatisticsAdBean());

                    } else {
                        //展示缓存池,先获取展示实例
                        result = AdCachePool.getInstance().getHighEcpmPoolCache(highEcpmCacheKey);
                        //记录高价广告和普通缓存池有胜负ECPM
                        result.getStatisticsAdBean().setAdPoolCachePlacementEcpm(normalCache.getEcpm());
                    }
                } else {
                    //展示缓存池,先获取展示实例
                    result = AdCachePool.getInstance().getHighEcpmPoolCache(highEcpmCacheKey);
                }
            }
        }

        // This is the fallback when the flag is off, the high pool was empty, or the chosen fetch
        // returned nothing. It may still return null.
        if (result == null) {
            result = AdCachePool.getInstance().getNormalCache(normalCacheKey);
        }
        return result;
    }

    /**
     * 向广告组末尾添加一个AdLoader
     *
     * @param adloader
     */
    public void addAdLoader(AdLoader adloader) {
        // The first insertion sets both head and tail, because the tail is assigned below in every
        // case.
        if (firstAdLoader == null) {
            firstAdLoader = adloader;
        } else {
            lastAdLoader.setNextLoader(adloader);
            adloader.setPreLoader(lastAdLoader);
        }
        lastAdLoader = adloader;
        adloader.setParentAdLoaderStratifyGroup(this);
        // The index is found by walking from the head, so an appended loader gets size−1; the
        // third loader added gets index 2.
        int currentIndex = getAdLoaderIndex(adloader);
        adloader.setCurrentIndex(currentIndex);
    }

    /**
     * 删除adLoader
     */
    public void deleteAdLoader(AdLoader adLoader, boolean disconnectLoader) {
        // Searches by identity. If the loader is absent the links are left alone, but disconnect
        // still runs when requested.
        AdLoader cLoader = firstAdLoader;
        while (cLoader != null) {
            if (cLoader == adLoader) {
                break;
            }
            cLoader = cLoader.getNextLoader();
        }
        if (cLoader != null) {
            if (cLoader == firstAdLoader) {
                firstAdLoader = cLoader.getNextLoader();
            } else if (cLoader == lastAdLoader) {
                lastAdLoader = cLoader.getPreLoader();
                cLoader.getPreLoader().setNextLoader(null);
            } else {
                cLoader.getPreLoader().setNextLoader(cLoader.getNextLoader());
                cLoader.getNextLoader().setPreLoader(cLoader.getPreLoader());
            }
            // Clearing the removed node's links lets it be re-linked elsewhere, as
            // insertFirstAdLoader does.
            cLoader.setPreLoader(null);
            cLoader.setNextLoader(null);
        }
        //删除的时候释放子广告对应的广告销毁资源
        if (disconnectLoader && adLoader != null) {
            adLoader.disconnect();
        }
    }

    /**
     * The default removal also disconnects the loader.
     */
    public void deleteAdLoader(AdLoader adLoader) {
        deleteAdLoader(adLoader, true);
    }

    public void clearAdLoader(boolean disconnectLoader) {
        if (firstAdLoader == null) {
            return;
        }
        if (disconnectLoader) {
            // destroy is called only on the head loader, then the head reference is dropped.
            firstAdLoader.destroy();
        }
        firstAdLoader = null;
    }


    /**
     * Counts by walking from the head, so an empty list gives 0.
     */
    public int getAdLoadersSize() {
        int i = 0;
        AdLoader cLoader = firstAdLoader;
        while (cLoader != null) {
            cLoader = cLoader.getNextLoader();
            i++;
        }
        return i;
    }

    protected boolean adLoadersIsEmpty() {
        return firstAdLoader == null;
    }


    public abstract AdLoader getSucceedLoader();


    /**
     * Returns -1 for an empty list and the list length when the loader is not in it.
     */
    protected int getAdLoaderIndex(AdLoader adLoader) {
        AdLoader cLoader = firstAdLoader;
        if (firstAdLoader == null) {
            return -1;
        }
        int index = 0;
        while (cLoader != null) {
            if (cLoader == adLoader) {
                break;
            }
            cLoader = cLoader.getNextLoader();
            index++;
        }
        return index;
    }

    /**
     * 插入优先加载
     *
     * @param newFirst
     */
    public void insertFirstAdLoader(AdLoader newFirst) {
        // Re-inserting the current head is a no-op.
        if (newFirst == firstAdLoader) {
            return;
        }

        // Unlinks newFirst without disconnecting it so it stays usable. If newFirst is not in the
        // list, nothing changes.
        deleteAdLoader(newFirst, false);
        if (firstAdLoader != null) {
            firstAdLoader.setPreLoader(newFirst);
            newFirst.setNextLoader(firstAdLoader);
        } else {
            lastAdLoader = newFirst;
        }
        firstAdLoader = newFirst;
        firstAdLoader.setParentAdLoaderStratifyGroup(this);
        // This is always 0 for the head. Indices stored on the other loaders are not renumbered.
        int currentIndex = getAdLoaderIndex(firstAdLoader);
        newFirst.setCurrentIndex(currentIndex);
    }


    /**
     * 判断前于adLoader的AdLoader是否均已加载失败
     *
     * @param adLoader
     * @return 如果adLoader为第一个，则直接返回true，如果不是第一个则判断
     */
    protected boolean preHasLoadNoSucceed(AdLoader adLoader) {
        // Returns false as soon as an earlier loader has no result yet or has succeeded. The walk
        // stops early at a loader heavier than the target: with weights [1, 4, 2←target] only the
        // first is checked.
        AdLoader cLoader = firstAdLoader;
        while (cLoader != adLoader) {
            if (!cLoader.mHasLoadResult) {
                return false;
            }
            if (cLoader.loadSucceed) {
                return false;
            }
            cLoader = cLoader.getNextLoader();
            if (cLoader == null || cLoader.getWeightL() > adLoader.getWeightL()) {
                break;
            }
        }
        return true;
    }

    /**
     * Also true for an empty list.
     */
    public boolean allAdLoaderLoadError() {
        AdLoader cLoader = firstAdLoader;
        while (cLoader != null) {
            if (!cLoader.mHasLoadResult) {
                return false;
            }
            if (cLoader.loadSucceed) {
                return false;
            }
            cLoader = cLoader.getNextLoader();
        }
        return true;
    }

    /**
     * Also true for an empty list. A loader counts once parentOnAdLoaded or parentOnAdFailed has
     * run for it.
     */
    public boolean allAdLoaderParentHasProcess() {
        AdLoader cLoader = firstAdLoader;
        while (cLoader != null) {
            if (!cLoader.isParentHasProcess()) {
                return false;
            }
            cLoader = cLoader.getNextLoader();
        }
        return true;
    }

    /**
     * The base version counts per sessionId on the worker and ignores the loader; overrides may
     * use it.
     */
    protected void addAdLoadedSuccessCount(AdLoader adLoader) {
        this.getTargetWorker().addAdLoadedSuccessCount(sessionId);
    }

    /**
     * True only when the head has a result and that result is a success.
     */
    protected boolean firstAdLoaderHasLoadSuccess() {
        return firstAdLoader != null && firstAdLoader.mHasLoadResult && firstAdLoader.loadSucceed;
    }

    public void destroy() {
        clearAdLoader(true);
        if (nextAdLoaderStratifyGroup != null) {
            // The listener is cleared only when a following group exists. The recursive call then
            // tears down every later tier.
            listener = null;
            nextAdLoaderStratifyGroup.destroy();
            nextAdLoaderStratifyGroup = null;
        }
    }
}
