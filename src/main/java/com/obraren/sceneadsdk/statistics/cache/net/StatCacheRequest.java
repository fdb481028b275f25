/*
 * Sends a JSON body as a gzip request and splits the success callback in two. On success it first
 * gives the request JSON it sent to a cache listener, then gives the server response to the
 * caller's listener. The builder wraps a NetRequestBuilder and forwards every setting to it except
 * the two success listeners, which it keeps for itself. transformJson records the outgoing body so
 * the success wrapper can pass it on. createRequest logs the request and each result, and it
 * applies a retry policy.
 */
package com.obraren.sceneadsdk.statistics.cache.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.StarbabaJsonObjectGzipRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缓存统计
 */
public final class StatCacheRequest extends NetRequest {

    /**
     * 调用方的回调
     */
    private final Response.Listener<JSONObject> mNativeListener;

    /**
     * 接收到返回后，更新缓存
     */
    private final Response.Listener<JSONObject> mStatCacheListener;

    /**
     * 当前请求的json原文
     */
    private JSONObject mCurrentRequestJson;

    /**
     * The builder's Success listener never reaches mBuilder, so the wrapper set up below is the
     * only success path. The cache listener runs before the caller's listener.
     */
    protected StatCacheRequest(StatCacheRequestBuilder builder) {
        super(builder.mBuilder);
        mNativeListener = builder.mListener;
        mStatCacheListener = builder.mStatCacheListener;

        mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mStatCacheListener != null) {
                    // This passes the body that transformJson recorded. If transformJson has not
                    // run, mCurrentRequestJson is still null.
                    mStatCacheListener.onResponse(mCurrentRequestJson);
                }

                if (mNativeListener != null) {
                    mNativeListener.onResponse(response);
                }
            }
        };
    }

    @Override
    protected JSONObject transformJson() {
        // The body is kept so the success wrapper can report exactly what was sent.
        mCurrentRequestJson = super.transformJson();
        return mCurrentRequestJson;
    }

    @Override
    protected Request<?> createRequest(final String headerStr, final JSONObject jo) {
        // Both callbacks log the same block. Success goes to the wrapper in mListener, and failure
        // goes to the listener set through Fail.
        StarbabaJsonObjectGzipRequest request = new StarbabaJsonObjectGzipRequest(mMethod, mRequestUrl, jo, headerStr,
                response -> {
                    //请求成功
                    LogUtils.logv("NetRequest", "============================");
                    LogUtils.logv("NetRequest", "拿到结果");
                    LogUtils.logv("NetRequest", "Method:" + mMethod);
                    LogUtils.logv("NetRequest", "RequestUrl:" + mRequestUrl);
                    LogUtils.logv("NetRequest", "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
                    LogUtils.logv("NetRequest", "headerStr:" + headerStr);
                    LogUtils.logv("NetRequest", "Response:" + (response != null ? response.toString() : ""));
                    LogUtils.logv("NetRequest", "============================");
                    if (mListener != null) {
                        mListener.onResponse(response);
                    }
                }, error -> {
            //请求失败
            LogUtils.logv("NetRequest", "============================");
            LogUtils.logv("NetRequest", "拿到结果");
            LogUtils.logv("NetRequest", "Method:" + mMethod);
            LogUtils.logv("NetRequest", "RequestUrl:" + mRequestUrl);
            LogUtils.logv("NetRequest", "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
            LogUtils.logv("NetRequest", "headerStr:" + headerStr);
            LogUtils.logv("NetRequest", "Response:" + (error != null ? error.getMessage() : ""));
            LogUtils.logv("NetRequest", "============================");

            if (mErrorListener != null) {
                mErrorListener.onErrorResponse(error);
            }
        }, mSuccessCode);

        // A policy passed through retryPolicy() takes priority. Without one, the timeout is 30 *
        // 1000 = 30000 ms and there are 0 retries.
        if (mDefaultRetryPolicy != null) {
            request.setRetryPolicy(mDefaultRetryPolicy);
        } else {
            request.setRetryPolicy(
                    //30秒超时，不重试
                    new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        LogUtils.logv("NetRequest", "============================");
        LogUtils.logv("NetRequest", "发起请求");
        LogUtils.logv("NetRequest", "Method:" + mMethod);
        LogUtils.logv("NetRequest", "RequestUrl:" + mRequestUrl);
        // When an array body was set, it is logged in place of the object body.
        if (mRequestArray != null) {
            LogUtils.logv("NetRequest", "RequestArray:" + mRequestArray.toString());
        } else {
            LogUtils.logv("NetRequest", "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
        }
        LogUtils.logv("NetRequest", "headerStr:" + headerStr);
        LogUtils.logv("NetRequest", "============================");
        return request;
    }

    /**
     * Collects settings for a StatCacheRequest. Everything except the two success listeners goes
     * into the wrapped NetRequestBuilder.
     */
    public static class StatCacheRequestBuilder {

        private final NetRequest.NetRequestBuilder mBuilder;

        public StatCacheRequestBuilder(Context context) {
            mBuilder = NetRequest.requestBuilder(context);
        }

        public StatCacheRequestBuilder Url(String url) {
            mBuilder.Url(url);
            return this;
        }

        public StatCacheRequestBuilder Json(JSONObject jo) {
            mBuilder.Json(jo);
            return this;
        }

        public StatCacheRequestBuilder JsonArray(JSONArray ja) {
            mBuilder.JsonArray(ja);
            return this;
        }

        private Response.Listener<JSONObject> mListener;
        private Response.Listener<JSONObject> mStatCacheListener;

        public StatCacheRequestBuilder Success(Response.Listener<JSONObject> lis) {
            // This is kept here, not in mBuilder, so the StatCacheRequest constructor can wrap it.
            mListener = lis;
            return this;
        }

        public StatCacheRequestBuilder Fail(Response.ErrorListener errorLis) {
            mBuilder.Fail(errorLis);
            return this;
        }

        public StatCacheRequestBuilder retryPolicy(DefaultRetryPolicy retryPolicy) {
            mBuilder.retryPolicy(retryPolicy);
            return this;
        }

        public StatCacheRequestBuilder Method(int method) {
            mBuilder.Method(method);
            return this;
        }

        public StatCacheRequestBuilder SuccessCode(int code) {
            mBuilder.SuccessCode(code);
            return this;
        }

        /**
         * 统计层接口，接收到返回后回调给统计层更新缓存
         */
        StatCacheRequestBuilder statCacheListener(Response.Listener<JSONObject> listener) {
            // This setter is package-private, so only code in this package, such as
            // BaseStatNetController, can attach the cache listener.
            mStatCacheListener = listener;
            return this;
        }

        public StatCacheRequest build() {
            // Each call builds a new request that shares this builder's listeners.
            return new StatCacheRequest(this);
        }
    }
}
