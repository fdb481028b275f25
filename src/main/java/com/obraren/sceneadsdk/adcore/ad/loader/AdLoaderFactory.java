/*
 * Turns a position config into ad loaders and links them into the chain of stratify groups a
 * worker loads. createLoader tries the render handler, then the component factory, and falls back
 * to an EmptyComponentLoader. createLoaderStratifyGroup puts bid configs that support ECPM into
 * one bidding group, using the push-cache variant when isForCache is set. It then filters ad
 * configs by high-ECPM mode and show-count limits and groups them by runs of equal priority into a
 * linked list, where every group shares that bidding group. makeAdLoader records a statistic and
 * returns null when a platform has no AdSource or only an empty loader.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigCenter;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.EmptyComponentAdSource;
import com.obraren.sceneadsdk.adcore.ad.statistics.StatisticsHelp;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.adcore.core.ad.loader.AdLoaderCreateHandle;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;

/**
 * 广告位加载器工厂
 */
public class AdLoaderFactory {
    /**
     * 创建AdLoader
     */
    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionID) {
        // Order sets precedence: a render loader wins over a component loader, and neither being
        // found ends in the empty loader.
        AdLoader renderLoader = AdLoaderCreateHandle.createLoader(context, adSource, adConfigItem, adListener, adWorkerParams, adPositionID);
        if (renderLoader != null) {
            return renderLoader;
        }

        AdLoader componentLoader = AdComponentLoaderFactory.createLoader(context, adSource, adConfigItem, adListener, adWorkerParams, adPositionID);
        if (componentLoader != null) {
            return componentLoader;
        }

        // createLoader itself never returns null; makeAdLoader turns this fallback into null.
        return new EmptyComponentLoader(context, adSource, adConfigItem, adListener, adWorkerParams, adPositionID);
    }

    /**
     * 加载对象AdLoaderStratifyGroup
     */
    public static AbstractAdLoaderStratifyGroup createLoaderStratifyGroup(String sessionId, boolean isForCache, Context context, AdWorker targetWorker, String adPositionID,
                                                                          PositionConfigBean positionConfigBean, IAdListener listener, AdWorkerParams adWorkerParams,
                                                                          SceneAdRequest sceneAdRequest, long requestConfigTimeCost) {
        int adPositionType = positionConfigBean.getAdPositionType();
        final GlobalConfigBean.ConfigsBean globalAdConfig = AdConfigCenter.getInstance().getGlobalConfigByAdType(adPositionType);

        // expireTime goes onto every loader as its cache expiry, and overTime becomes bestWaiting
        // on each group that sets it.
        final int cacheExpireTime = globalAdConfig.expireTime;
        final int bestWaiting = globalAdConfig.overTime;

        ArrayList<PositionConfigBean.PositionConfigItem> bidConfigs = positionConfigBean.getBidConfigs();
        ArrayList<PositionConfigBean.PositionConfigItem> podConfigs = positionConfigBean.getAdConfig();

        AdLoaderBiddingStratifyGroup adLoaderBiddingStratifyGroup = null;
        AbstractAdLoaderBiddingStratifyGroup pushCacheBiddingStratifyGroup = null;
        // Bid configs whose loader lacks isSupportCalculateECPM are skipped without a log line.
        for (PositionConfigBean.PositionConfigItem itemS : bidConfigs) {
            // 遍历 AdLoader 注册到竞价队列
            AdLoader adLoader = makeAdLoader(sessionId, context, itemS, listener, adWorkerParams, sceneAdRequest, requestConfigTimeCost, adPositionID, targetWorker, cacheExpireTime);
            if (adLoader == null) {
                String adPlatform = itemS.getAdPlatform();
                LogUtils.loge(null, "getAdSource return null : " + adPlatform);
                LogUtils.loge(null, adPlatform + " 未依赖，或者未配置AppId");
                continue;
            }

            if (adLoader.isSupportCalculateECPM()) {
                // A parameter object is built for every qualifying loader, but only the one built
                // when the group is still null reaches a constructor.
                ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
                parameter.setTargetWorker(targetWorker);
                // 竞价分层加载，排序
                parameter.setPriorityS(0);
                parameter.setAdPositionID(adPositionID);
                parameter.setListener(listener);
                parameter.setContext(context);
                parameter.setAdWorkerParams(adWorkerParams);
                parameter.setStgId(positionConfigBean.getStgId());
                parameter.setAdPositionType(adPositionType);
                parameter.setSessionId(sessionId);
                if (isForCache) {
                    // In cache mode this preload check runs only after the ECPM check has passed.
                    if (!adLoader.isSupportPreLoad()) {
                        LogUtils.loge(null, "getAdSource don't support preLoad : " + itemS.getAdPlatform());
                        continue;
                    }

                    if (pushCacheBiddingStratifyGroup == null) {
                        pushCacheBiddingStratifyGroup = new AdLoaderBiddingStratifyGroupPushCache(parameter);
                        pushCacheBiddingStratifyGroup.setBestWaiting(bestWaiting);
                    }
                    pushCacheBiddingStratifyGroup.addAdLoader(adLoader);
                    // Each loader's statistics carry the bestWaiting of the group it joined.
                    adLoader.getStatisticsAdBean().setStratifyBestWaiting(pushCacheBiddingStratifyGroup.getBestWaiting());
                } else {
                    if (adLoaderBiddingStratifyGroup == null) {
                        adLoaderBiddingStratifyGroup = new AdLoaderBiddingStratifyGroup(parameter);
                        adLoaderBiddingStratifyGroup.setBestWaiting(bestWaiting);
                    }
                    adLoaderBiddingStratifyGroup.addAdLoader(adLoader);
                    adLoader.getStatisticsAdBean().setStratifyBestWaiting(adLoaderBiddingStratifyGroup.getBestWaiting());
                }
            }
        }

        // 按分层配置，自动添加为 AdLoaderGroup
        AbstractAdLoaderCompareBiddingStratifyGroup firstAdLoaderStratifyGroup = null;
        AbstractAdLoaderStratifyGroup lastAdLoaderStratifyGroup = null;
        // -1 differs from any non-negative priority, so the first kept item with such a priority
        // opens a new group.
        int lastPriority = -1;

        for (PositionConfigBean.PositionConfigItem itemS : podConfigs) {
            //如果低价模式开关打开
            //并且最低价格大于等于要取得下发价格的广告平台，那么就不需要加载此广告平台
            Double ecpm = itemS.getThirdEcpm();
            // In high-ECPM mode an item is dropped when the worker's lowest ECPM is at least the
            // item's ECPM, e.g. lowest 50.0 drops an item at 40.0 or 50.0 but keeps one at 60.0; a
            // null on either side keeps the item.
            if (targetWorker.isFillHighEcpmMode() && targetWorker.getLowestEcmp() != null && ecpm != null && targetWorker.getLowestEcmp() >= ecpm) {

            } else {
                // Reset for each item; it becomes true only when a show-count limit applies below.
                itemS.setNeedRecordShowCount(false);

                // 代码位限制
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "开始执行代码位展示次数限制");
                String recordShowCountKey = itemS.getRecordShowCountKey();
                // null的话代表没有配置
                if (recordShowCountKey == null) {
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位未配置限制次数限制");
                } else {
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "人群ID-物理位/虚拟位ID-代码位：" + recordShowCountKey);
                    // 当前代码位展示的限制的价格ecpm
                    int maxEcpmShowLimit = positionConfigBean.getEcpmLimit();
                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位展示限制的价格ecpm：" + maxEcpmShowLimit);
                    // Integer.MAX_VALUE is read as no ECPM limit sent, so no count check runs.
                    if (maxEcpmShowLimit == Integer.MAX_VALUE) {
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位ecpm未下发");
                    } else {
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "开始过滤展示次数超过上限的代码位");
                        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位设置的ecpm：" + ecpm);
                        if (ecpm != null) {
                            // Example: limit 30, item ECPM 35, max show count 5; with 5 shows
                            // recorded the item is skipped, with 4 it is kept. Either way it is
                            // marked for show counting before the skip.
                            if (ecpm >= maxEcpmShowLimit) {
                                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "‘代码位设置的ecpm’ 大于或者等于 ‘当前代码位展示限制的价格ecpm’");

                                final int showLimit = itemS.getMaxShowCount();
                                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位展示限制的次数：" + showLimit);

                                final int currentShowCount = AdConfigCenter.getInstance().recordShowCountKeyCurrentShowCount(recordShowCountKey);
                                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位已经展示次数：" + currentShowCount);
                                itemS.setNeedRecordShowCount(true);
                                if (currentShowCount >= showLimit) {
                                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "当前代码位已经超过展示次数限制");
                                    LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "此代码位限制请求");
                                    continue;
                                }
                            } else {
                                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "‘代码位设置的ecpm’ 小于 ‘当前代码位展示限制的价格ecpm’");
                                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "此代码位不限制请求次数");
                            }
                        } else {
                            // A null item ECPM is never limited, though it is logged as below the
                            // limit.
                            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "‘代码位设置的ecpm’ 小于 ‘当前代码位展示限制的价格ecpm’");
                        }
                    }
                }
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT_LOG", "结束执行代码位展示次数限制");
                // Items reach here after passing both the high-ECPM and show-count filters.
                AdLoader adLoader = makeAdLoader(sessionId, context, itemS, listener, adWorkerParams, sceneAdRequest, requestConfigTimeCost, adPositionID, targetWorker, cacheExpireTime);
                if (adLoader == null) {
                    LogUtils.loge(null, "getAdSource return null : " + itemS.getAdPlatform());
                    continue;
                }

                // Unlike the bid loop, this preload check applies to every loader.
                if (isForCache && !adLoader.isSupportPreLoad()) {
                    LogUtils.loge(null, "getAdSource don't support preLoad : " + itemS.getAdPlatform());
                    continue;
                }

                int priorityS = itemS.getPriorityS();
                // Only the previous item's priority is compared, so priorities 1, 1, 2, 1 give
                // three groups (1,1), (2), (1); items are not sorted or merged.
                if (lastPriority != priorityS) {   //与上次不同，则需要建立新的 AdLoaderStratifyGroup
                    ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
                    parameter.setTargetWorker(targetWorker);
                    parameter.setPriorityS(priorityS);
                    parameter.setAdPositionID(adPositionID);
                    parameter.setListener(listener);
                    parameter.setContext(context);
                    parameter.setAdWorkerParams(adWorkerParams);
                    parameter.setStgId(positionConfigBean.getStgId());
                    parameter.setSessionId(sessionId);
                    parameter.setAdPositionType(adPositionType);

                    AbstractAdLoaderCompareBiddingStratifyGroup currentAdLoaderStratifyGroup;
                    if (isForCache) {
                        AdLoaderStratifyGroupPushCache pushCacheGroup = new AdLoaderStratifyGroupPushCache(parameter);
                        // Each group gets the same bidding group reference, which is null when no
                        // bid loader qualified.
                        pushCacheGroup.setAdLoaderBiddingStratifyGroup(pushCacheBiddingStratifyGroup);
                        pushCacheGroup.setBestWaiting(bestWaiting);
                        currentAdLoaderStratifyGroup = pushCacheGroup;
                    } else {
                        AdLoaderStratifyGroup stratifyGroup = new AdLoaderStratifyGroup(parameter);
                        stratifyGroup.setAdLoaderBiddingStratifyGroup(adLoaderBiddingStratifyGroup);
                        stratifyGroup.setBestWaiting(bestWaiting);
                        currentAdLoaderStratifyGroup = stratifyGroup;
                    }

                    // first
                    if (firstAdLoaderStratifyGroup == null) {
                        firstAdLoaderStratifyGroup = currentAdLoaderStratifyGroup;
                    } else {
                        // New groups are appended through setNextLoaderGroup, so the chain follows
                        // config order.
                        lastAdLoaderStratifyGroup.setNextLoaderGroup(currentAdLoaderStratifyGroup);
                    }
                    lastAdLoaderStratifyGroup = currentAdLoaderStratifyGroup;

                    //保存当前 priority ，下次循环判断时与新的不同，则新生成 AdLoaderStratifyGroup
                    lastPriority = priorityS;
                }

                // 每次循环都需要把当前配置项的 AdLoader 添加进入最新的 AdLoaderStratifyGroup
                lastAdLoaderStratifyGroup.addAdLoader(adLoader);
                // Runs for every kept item, including ones that did not open a new group.
                adLoader.getStatisticsAdBean().setStratifyBestWaiting(lastAdLoaderStratifyGroup.getBestWaiting());
            }
        }

        // 若自动分层配置，有入口配置错误，或者配置格式有误，则 firstAdLoaderStratifyGroup 可能等于 null
        AbstractAdLoaderBiddingStratifyGroup biddingStratifyGroup = isForCache ? pushCacheBiddingStratifyGroup : adLoaderBiddingStratifyGroup;
        // With no ordinary group, a lone priority-0 group is built just to carry the bidding
        // group.
        if (firstAdLoaderStratifyGroup == null && biddingStratifyGroup != null) {
            // 此时。只有竞价ChainAdLoaderStratifyGroup 来保底
            ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
            parameter.setTargetWorker(targetWorker);
            parameter.setPriorityS(0);
            parameter.setAdPositionID(adPositionID);
            parameter.setListener(listener);
            parameter.setContext(context);
            parameter.setAdWorkerParams(adWorkerParams);
            parameter.setStgId(positionConfigBean.getStgId());
            parameter.setSessionId(sessionId);
            parameter.setAdPositionType(adPositionType);

            AbstractAdLoaderCompareBiddingStratifyGroup adLoaderStratifyGroup = isForCache ? new AdLoaderStratifyGroupPushCache(parameter) : new AdLoaderStratifyGroup(parameter);
            adLoaderStratifyGroup.setAdLoaderBiddingStratifyGroup(biddingStratifyGroup);
            firstAdLoaderStratifyGroup = adLoaderStratifyGroup;
        }

        // Null when neither an ordinary loader nor a bidding group survived filtering.
        return firstAdLoaderStratifyGroup;
    }

    /**
     * Builds one loader for a config item, attaches the session, request, timing, worker and cache
     * expiry, and returns null on failure so callers can skip the item.
     */
    private static AdLoader makeAdLoader(String sessionId, Context context, PositionConfigBean.PositionConfigItem itemS, IAdListener listener, AdWorkerParams adWorkerParams, SceneAdRequest sceneAdRequest, long requestConfigTimeCost, String adPositionID, AdWorker targetWorker, int cacheExpireTime) {

        String adPlatform = itemS.getAdPlatform();
        AdSource adSource = SourceManager.getInstance().getAdSource(adPlatform);
        if (adSource == null) {
            LogUtils.loge(null, "getAdSource return null : " + adPlatform);
            EmptyComponentAdSource emptyAdSource = new EmptyComponentAdSource(adPlatform);
            EmptyComponentLoader emptyComponentLoader = new EmptyComponentLoader(context, emptyAdSource, itemS, listener, adWorkerParams, adPositionID);
            // A throwaway EmptyComponentLoader exists only to supply a statistics bean for the 501
            // record.
            StatisticsHelp.adSourceRequestStatistic(emptyComponentLoader.getStatisticsAdBean(), 501, "未配置媒体ID等相关初始化配置");
            return null;
        }

        AdLoader adLoader = createLoader(context, adSource, itemS, listener, adWorkerParams, adPositionID);
        // These setters run before the empty-loader check, so they also reach a loader that is
        // then discarded.
        adLoader.setSceneAdRequest(sceneAdRequest);
        adLoader.setRequestConfigTimeCost(requestConfigTimeCost);
        adLoader.setTargetWorker(targetWorker);
        adLoader.setSessionId(sessionId);
        adLoader.setCacheExpireTime(cacheExpireTime);
        adLoader.getStatisticsAdBean().setSessionId(sessionId);

        // createLoader's fallback shows up here; it is recorded as 502 and turned into null, so
        // one null check covers both a missing source and a missing SDK.
        if (adLoader instanceof EmptyComponentLoader) {
            StatisticsHelp.adSourceRequestStatistic(adLoader.getStatisticsAdBean(), 502, "未依赖广告源sdk");
            return null;
        } else {
            return adLoader;
        }
    }

}
