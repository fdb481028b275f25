/*
 * Runs the load and show of one ad position. load first tries the normal cache pool and wraps a
 * hit in a cache group. Otherwise it waits for the global config, fetches the position config,
 * starts a new session and lets AdLoaderFactory build the stratify group, which then loads. show
 * and getNativeADData go through that group, destroy drops it and silences later callbacks, and
 * per-session request and fill counts feed a once-only statistics event.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.AbstractAdLoaderCompareBiddingStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.AbstractAdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderCacheStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.loader.ParameterAdLoaderStratifyGroup;
import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCachePool;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigCenter;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigNetController;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.SceneUtil;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个广告位的加载与展示：取广告位策略，由 AdLoaderFactory 建分层并加载，或直接用缓存池中的广告；
 * 纯缓存模式（loadPushCache）只把加载到的广告放入缓存池。
 * 本版本没有高价池、共享虚拟位等填充模式。
 */
public class AdWorker {

    private static final String TAG = "xmscenesdk_AdWorker";

    private final Context mContext;
    private final SceneAdRequest mSceneAdRequest;
    private final AdWorkerParams mParams;
    private final String mAdPositionId;
    private IAdListener mAdListener;
    private AbstractAdLoaderStratifyGroup mLoaderGroup;
    /**
     * Set by loadPushCache before load; it skips the cache lookup and is passed to
     * AdLoaderFactory.
     */
    private boolean mPushCacheMode;
    /**
     * Set when a load is served from the cache pool; nothing in this class sets it back to false.
     */
    private boolean mCacheMode;
    /**
     * Checked when the position config arrives and in fail, so a late network reply after destroy
     * builds nothing and calls no listener.
     */
    private boolean mDestroyed;
    /**
     * 会话 id -> [请求数, 成功数]
     */
    private final Map<String, int[]> mSessionCounts = new HashMap<>();
    /**
     * Sessions already reported; Set.add returning false blocks a second report.
     */
    private final Set<String> mUploadedSessions = new HashSet<>();

    public AdWorker(Context context, SceneAdRequest sceneAdRequest, AdWorkerParams params) {
        mContext = context;
        mSceneAdRequest = sceneAdRequest;
        // A null params argument is replaced by a default instance, so getParams never returns
        // null.
        mParams = params != null ? params : new AdWorkerParams();
        mAdPositionId = sceneAdRequest.getAdPositionId();
    }

    public void setAdListener(IAdListener adListener) {
        mAdListener = adListener;
    }

    public AdWorkerParams getParams() {
        return mParams;
    }

    /**
     * 加载：缓存池有广告时直接用，否则按广告位策略加载
     */
    public void load() {
        // The cache check and the start of the config requests run on the UI thread.
        ThreadUtils.runInUIThread(() -> {
            if (!mPushCacheMode) {
                // Takes the highest-ecpm unexpired ad stored under the position id out of the
                // normal pool.
                AdLoader cacheLoader = AdCachePool.getInstance().getNormalCache(getNormalCacheKey());
                if (cacheLoader != null) {
                    LogUtils.logi(TAG, mAdPositionId + " 从缓存池获取成功");
                    mCacheMode = true;
                    // The cache group reuses the cached loader's session id and has no stgId.
                    mLoaderGroup = AdLoaderCacheStratifyGroup.newForCache(groupParameter(cacheLoader.getSessionId(), null), cacheLoader);
                    mLoaderGroup.load();
                    return;
                }
            }
            // Start time of the config wait; the milliseconds elapsed until the position config
            // reply are passed to the factory.
            long start = SystemClock.elapsedRealtime();
            // The position config request is sent only after the global config request has
            // finished, whether it succeeded or not.
            AdConfigCenter.getInstance().requestGlobalConfig(() ->
                    new AdConfigNetController(mContext).requestPositionConfig(mAdPositionId, response -> {
                        if (mDestroyed) {
                            return;
                        }
                        PositionConfigBean config = JSON.parseObject(response.toString(), PositionConfigBean.class);
                        // Each config-driven load gets a fresh session id.
                        String sessionId = SceneUtil.newSessionId();
                        mLoaderGroup = AdLoaderFactory.createLoaderStratifyGroup(sessionId, mPushCacheMode, mContext, this,
                                mAdPositionId, config, mAdListener, mParams, mSceneAdRequest, SystemClock.elapsedRealtime() - start);
                        // A null group means the factory built nothing from this config, which is
                        // reported as a load failure.
                        if (mLoaderGroup == null) {
                            fail("广告位没有可用的代码位");
                            return;
                        }
                        mLoaderGroup.load();
                    }, error -> fail("广告位配置获取失败：" + error.getMessage())));
        });
    }

    /**
     * 纯缓存模式加载：加载到的广告放入缓存池，供之后同一广告位的 load 使用
     */
    public void loadPushCache() {
        // The flag is set before load so that the cache lookup inside load is skipped.
        mPushCacheMode = true;
        load();
    }

    private void fail(String msg) {
        LogUtils.loge(TAG, mAdPositionId + " " + msg);
        // No callback is made after destroy, nor without a listener.
        if (mAdListener != null && !mDestroyed) {
            mAdListener.onAdFailed(msg);
        }
    }

    /**
     * Used here only for the cache group, so priorityS and adPositionType stay 0.
     */
    private ParameterAdLoaderStratifyGroup groupParameter(String sessionId, String stgId) {
        ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
        parameter.setTargetWorker(this);
        parameter.setAdPositionID(mAdPositionId);
        parameter.setListener(mAdListener);
        parameter.setContext(mContext);
        parameter.setAdWorkerParams(mParams);
        parameter.setStgId(stgId);
        parameter.setSessionId(sessionId);
        return parameter;
    }

    public void show(Activity activity) {
        if (mLoaderGroup == null) {
            if (mAdListener != null) {
                mAdListener.onAdShowFailed();
            }
            return;
        }
        // Every show from the worker passes type 0.
        mLoaderGroup.show(activity, 0);
    }

    /**
     * 加载成功的原生广告素材，未加载成功或非原生广告为 null
     */
    public NativeAd getNativeADData() {
        if (mLoaderGroup == null) {
            return null;
        }
        // Compare-bidding groups report their worker-level winner; other groups report their own
        // succeeded loader.
        AdLoader loader = mLoaderGroup instanceof AbstractAdLoaderCompareBiddingStratifyGroup
                ? ((AbstractAdLoaderCompareBiddingStratifyGroup) mLoaderGroup).getAdWorkerSucceedLoader()
                : mLoaderGroup.getSucceedLoader();
        return loader != null ? loader.getNativeADData() : null;
    }

    public void destroy() {
        mDestroyed = true;
        if (mLoaderGroup != null) {
            mLoaderGroup.destroy();
            // Clearing the group makes a later show report failure and getNativeADData return
            // null.
            mLoaderGroup = null;
        }
    }

    public String getCacheKey() {
        return mAdPositionId;
    }

    public String getNormalCacheKey() {
        return mAdPositionId;
    }

    public String getHighEcpmPoolCacheKey() {
        // For position "123" the high-ecpm key is "high_123"; the cache and normal keys are the
        // plain id.
        return "high_" + mAdPositionId;
    }

    /**
     * 本次展示的广告取自缓存池
     */
    public boolean isCacheMode() {
        return mCacheMode;
    }

    public boolean isPushCacheMode() {
        return mPushCacheMode;
    }

    /**
     * This check and the three below it are constant in this class: false, false, false and false.
     */
    public boolean isFillHighEcpmMode() {
        return false;
    }

    public boolean isFillHighEcpmPoolMode() {
        return false;
    }

    public boolean isFillVAdPosIdCacheMode() {
        return false;
    }

    public boolean isVAdPosIdRequestMode() {
        return false;
    }

    /**
     * 高价填充模式下缓存的最低 ecpm；本版本没有该模式
     */
    public Double getLowestEcmp() {
        return null;
    }

    private int[] counts(String sessionId) {
        int[] counts = mSessionCounts.get(sessionId);
        if (counts == null) {
            // A new session starts at {0, 0}: index 0 counts requests, index 1 successful loads.
            counts = new int[2];
            mSessionCounts.put(sessionId, counts);
        }
        return counts;
    }

    public void addUnitRequestNum(String sessionId) {
        counts(sessionId)[0]++;
    }

    public void addAdLoadedSuccessCount(String sessionId) {
        counts(sessionId)[1]++;
    }

    /**
     * 一次会话的结果确定后上报广告单元请求事件，每个会话只报一次
     */
    public void uploadAdUnitRequestEvent(String sessionId) {
        if (!mUploadedSessions.add(sessionId)) {
            return;
        }
        // An unknown session still reports, with both counts 0, because counts creates the entry.
        int[] counts = counts(sessionId);
        JSONObject event = new JSONObject();
        try {
            // A session with three addUnitRequestNum calls and one addAdLoadedSuccessCount reports
            // unit_request_num 3 and unit_request_fill_num 1.
            event.put("ad_position", mAdPositionId)
                    .put("session_id", sessionId)
                    .put("unit_request_num", counts[0])
                    .put("unit_request_fill_num", counts[1]);
        } catch (JSONException ignored) {
        }
        StatisticsManager.getIns(mContext).doStatistics("ad_unit_request", event);
    }

    /**
     * Debug messages go only to the log, prefixed with the position id.
     */
    public void appendDebugMessage(String message) {
        LogUtils.logd(TAG, mAdPositionId + " " + message);
    }
}
