/*
 * Lazily built singleton, created with double-checked locking on a volatile field, that forwards
 * each event to StatCacheNetController unchanged.
 */
package com.obraren.sceneadsdk.statistics.cache;

import android.content.Context;

import com.obraren.sceneadsdk.statistics.cache.net.StatCacheNetController;

import org.json.JSONObject;

/**
 * 统计缓存入口，事件交给带缓存的上传控制器
 */
public final class StatCacheManager {

    private static volatile StatCacheManager sInstance;

    private final StatCacheNetController mNetController;

    private StatCacheManager(Context context) {
        // Only the application context is kept, so the first caller's Activity is not retained and
        // later context arguments are ignored.
        mNetController = new StatCacheNetController(context.getApplicationContext());
    }

    public static StatCacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new StatCacheManager(context);
                }
            }
        }
        return sInstance;
    }

    public void doStatistics(String eventName, JSONObject eventJson) {
        mNetController.doStatistics(eventName, eventJson);
    }
}
