/*
 * Collects statistics events in a StatCacheImpl that is shared by the whole controller, and sends
 * payloads as JSON POST requests to the URL each subclass supplies. doStatistics and flush hand
 * off to the cache. request builds a StatCacheRequest through cacheRequestBuilder. When that
 * request succeeds, the cache listener runs first and the success log runs after it.
 */
package com.obraren.sceneadsdk.statistics.cache.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.cache.StatCachePlugin;
import com.obraren.sceneadsdk.statistics.cache.StatNetPlugin;
import com.obraren.sceneadsdk.statistics.cache.impl.StatCacheImpl;

import org.json.JSONObject;

abstract class BaseStatNetController extends BaseNetController implements StatNetPlugin, StatCachePlugin {

    protected BaseStatNetController(Context context) {
        super(context);
    }

    @Override
    protected final String getFunName() {
        return "scenead_shence_service";
    }

    /**
     * doStatistics, flush and the cache listener made in cacheRequestBuilder all act on this one
     * cache instance.
     */
    private final StatCacheImpl mStatCache = new StatCacheImpl(this);

    @Override
    public void request(JSONObject jsonObject) {
        // The success and fail listeners here only write to the log. The cache update comes from
        // the listener that cacheRequestBuilder attaches.
        cacheRequestBuilder()
                .Url(getUrl())
                .Json(jsonObject)
                .Method(Request.Method.POST)
                .Success(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.logd("xmscenesdk_STAT_LOG", "上传成功 ----- ");
                    }
                }).Fail(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logd("xmscenesdk_STAT_LOG", "上传失败 ----- " + error.getMessage());
            }
        }).build().request();
    }

    @Override
    public void flush() {
        mStatCache.flush();
    }

    protected abstract String getUrl();

    @Override
    public final void doStatistics(String eventName, JSONObject eventJson) {
        mStatCache.doStatistics(eventName, eventJson);
    }

    /**
     * Any request built from here reports back to mStatCache when it succeeds.
     */
    protected final StatCacheRequest.StatCacheRequestBuilder cacheRequestBuilder() {
        return new StatCacheRequest.StatCacheRequestBuilder(mContext)
                .statCacheListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The argument is the JSON body that was sent, not the server reply,
                        // because StatCacheRequest passes its recorded request JSON to this
                        // listener.
                        mStatCache.updateCacheEvent(response);
                    }
                });
    }
}
