/*
 * Forwards statistics events to the StatCacheManager singleton, either on the calling thread or on
 * a pooled background thread. It also fires a bare GET request at a given URL.
 */
package com.obraren.sceneadsdk.statistics;

import android.content.Context;

import com.android.volley.Request;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.CommonCachedExecutors;
import com.obraren.sceneadsdk.statistics.cache.StatCacheManager;

import org.json.JSONObject;

/**
 * 继承自BaseNetController的统计业务类
 */
public class StatisticsNetController extends BaseNetController {

    protected StatisticsNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "scenead_shence_service";
    }

    public void doStatistics(final String key, final JSONObject structuredData) {
        // The cache manager is looked up with the controller's context on every call, not held as
        // a field.
        StatCacheManager.getInstance(mContext).doStatistics(key, structuredData);
    }

    public void doStatisticsAsync(final String key, final JSONObject structuredData) {
        // The lambda keeps references to key and structuredData, so changes the caller makes to
        // the JSONObject before the task runs can still be seen.
        CommonCachedExecutors.runInThread(() -> doStatistics(key, structuredData));
    }

    /**
     * Requests the given url with GET and no JSON body. Only the success path logs;
     * nothing else is done with the response.
     */
    public void uploadAdShowStatisticsToKuaiShou(String url) {
        requestBuilder()
                .Url(url)
                .Method(Request.Method.GET)
                .Json(null)
                .Success(response -> LogUtils.logi(null, "回传广告展示给广告成功"))
                .build()
                .request();
    }

}
