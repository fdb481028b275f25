/*
 * Two-step contract: events arrive one at a time through doStatistics, and flush is a separate
 * call.
 */
package com.obraren.sceneadsdk.statistics.cache;

import org.json.JSONObject;

/**
 * 统计数据先入缓存，再按批上传
 */
public interface StatCachePlugin {

    void doStatistics(String eventName, JSONObject eventJson);

    void flush();
}
