/*
 * Holds the global ad config fetched from the server and counts per-key daily shows in MMKV.
 * requestGlobalConfig queues callers while one request is in flight, stores the parsed config,
 * pushes its dynamic ids into DynamicIdCache and has SourceManager check them, then runs every
 * queued callback. The getters fall back to defaults until a config has arrived.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.config;

import com.alibaba.fastjson.JSON;
import com.obraren.sceneadsdk.adcore.ad.dynamic_ad_id.DynamicIdCache;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.base.utils.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.tencent.mmkv.MMKV;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局广告配置与代码位展示次数
 */
public class AdConfigCenter {

    private static final String TAG = "xmscenesdk_AdConfigCenter";
    private static final String KEY_SHOW_COUNT = "ad_show_count_";

    private static final AdConfigCenter sInstance = new AdConfigCenter();

    /**
     * Volatile, so getters on other threads see the config as soon as the response sets it; null
     * means not yet fetched or the last fetch failed.
     */
    private volatile GlobalConfigBean mGlobalConfig;
    private boolean mRequesting;
    /**
     * Callbacks waiting on the in-flight request; guarded together with mRequesting by locking
     * this list.
     */
    private final List<Runnable> mWaiting = new ArrayList<>();

    public static AdConfigCenter getInstance() {
        return sInstance;
    }

    /**
     * 未下发时用默认值
     */
    public GlobalConfigBean.ConfigsBean getGlobalConfigByAdType(int adType) {
        GlobalConfigBean config = mGlobalConfig;
        GlobalConfigBean.ConfigsBean bean = config != null ? config.getConfigs().get(String.valueOf(adType)) : null;
        // A missing config, or no entry for the type, gives a fresh ConfigsBean with its defaults
        // of 30 and 5000.
        return bean != null ? bean : new GlobalConfigBean.ConfigsBean();
    }

    public int getGDTBiddingMode() {
        GlobalConfigBean config = mGlobalConfig;
        return config != null ? config.getGdtBiddingMode() : 0;
    }

    /**
     * 竞败时在竞胜价上加的价，元
     */
    public BigDecimal getLossPrice() {
        GlobalConfigBean config = mGlobalConfig;
        return config != null ? config.getLossPrice() : BigDecimal.ZERO;
    }

    /**
     * 竞胜时在竞败价上加的价，元
     */
    public BigDecimal getWinPrice() {
        GlobalConfigBean config = mGlobalConfig;
        return config != null ? config.getWinPrice() : BigDecimal.ZERO;
    }

    /**
     * 该 key 当天已展示的次数
     */
    public int recordShowCountKeyCurrentShowCount(String key) {
        return (int) mmkv().getLong(showCountKey(key), 0);
    }

    public void recordShowCount(String key) {
        String countKey = showCountKey(key);
        // Read-then-write increment; the key already carries the day, so each new day counts again
        // from 0.
        mmkv().putLong(countKey, mmkv().getLong(countKey, 0) + 1);
    }

    private static String showCountKey(String key) {
        // The day number is epoch milliseconds divided by 86400000, i.e. UTC days; at 172800000 ms
        // the key is "ad_show_count_2_" followed by the given key.
        return KEY_SHOW_COUNT + System.currentTimeMillis() / 86_400_000L + "_" + key;
    }

    private static MMKV mmkv() {
        return MMKVUtils.mmkvWithID("scenesdkother");
    }

    /**
     * 取全局配置（已取到时直接回调），成功后按动态下发的 id 初始化广告源；失败时沿用默认值
     */
    public void requestGlobalConfig(Runnable done) {
        if (mGlobalConfig != null) {
            done.run();
            return;
        }
        synchronized (mWaiting) {
            mWaiting.add(done);
            // Only the first caller sends the request; later callers just wait in the list.
            if (mRequesting) {
                return;
            }
            mRequesting = true;
        }
        new AdConfigNetController(SceneAdSdk.getApplication()).requestGlobalConfig(response -> {
            GlobalConfigBean config = JSON.parseObject(response.toString(), GlobalConfigBean.class);
            // Assigned before finishRequest, so every queued callback already sees the new config.
            mGlobalConfig = config;
            DynamicIdCache.getInstance().putAll(config.getDynamicIds());
            SourceManager.getInstance().checkDynamicIds();
            finishRequest();
        }, error -> {
            LogUtils.loge(TAG, "全局配置获取失败 " + error.getMessage());
            // On failure mGlobalConfig stays null, the callbacks still run on defaults, and the
            // next call requests again.
            finishRequest();
        });
    }

    private void finishRequest() {
        List<Runnable> waiting;
        synchronized (mWaiting) {
            mRequesting = false;
            // Copying and clearing under the lock, then running outside it, lets a callback call
            // requestGlobalConfig again without altering the list being iterated.
            waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }
}
