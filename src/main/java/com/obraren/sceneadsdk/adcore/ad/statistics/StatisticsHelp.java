/*
 * Sends ad statistics through StatisticsManager: the bean's JSON as an ad_pos_failure event, or
 * the bean's JSON plus code and message as an ad_source_request event.
 */
package com.obraren.sceneadsdk.adcore.ad.statistics;

import com.obraren.sceneadsdk.adcore.ad.statistics.bean.StatisticsAdBean;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位、广告源的请求与失败统计
 */
public class StatisticsHelp {

    /**
     * 高价缓存池的广告比价输给普通缓存池
     */
    public static void adposFailure(StatisticsAdBean bean) {
        StatisticsManager.getIns(SceneAdSdk.getApplication()).doStatistics("ad_pos_failure", bean.toJson());
    }

    /**
     * 广告源请求结果，code 如 501 未配置媒体 id、502 未依赖广告源 SDK
     */
    public static void adSourceRequestStatistic(StatisticsAdBean bean, int code, String msg) {
        JSONObject json = bean.toJson();
        try {
            // A null msg leaves out the message key, since org.json's put with a null value
            // removes the name.
            json.put("code", code).put("message", msg);
        } catch (JSONException ignored) {
        }
        StatisticsManager.getIns(SceneAdSdk.getApplication()).doStatistics("ad_source_request", json);
    }
}
