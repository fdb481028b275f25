/*
 * Eagerly created singleton that keeps ad source id configs in a concurrent map; getDynamicIdMap
 * hands out the live map, not a copy.
 */
package com.obraren.sceneadsdk.adcore.ad.dynamic_ad_id;

import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器动态下发的广告源 id，键为大写的广告源名
 */
public class DynamicIdCache {

    private static final DynamicIdCache sInstance = new DynamicIdCache();

    private final Map<String, AdSourceIDConfig> mDynamicIdMap = new ConcurrentHashMap<>();

    public static DynamicIdCache getInstance() {
        return sInstance;
    }

    public Map<String, AdSourceIDConfig> getDynamicIdMap() {
        return mDynamicIdMap;
    }

    public void putAll(Map<String, AdSourceIDConfig> ids) {
        for (Map.Entry<String, AdSourceIDConfig> entry : ids.entrySet()) {
            // Root-locale uppercasing makes "csj" and "CSJ" one key, and the later entry wins. A
            // null key or value throws, because ConcurrentHashMap rejects nulls.
            mDynamicIdMap.put(entry.getKey().toUpperCase(Locale.ROOT), entry.getValue());
        }
    }
}
