/*
 * Sends a plain GET through a Volley StringRequest and hands the raw response body, as a String,
 * to the caller's listener. requestBuilder creates a builder bound to the request queue supplied
 * by NetWorker, and build() insists only on a URL. createRequest wraps the caller's success and
 * error listeners in lambdas that first write verbose log lines, then forward the result.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

public final class GETNetRequest extends AbstractNetRequest<GETNetRequest,String>{

    public static AbstractNetRequestBuilder<GETNetRequest,String> requestBuilder(Context context){
        // Every builder from here shares the queue returned by NetWorker for this context.
        return new GETNetBuilder(context,NetWorker.getRequestQueue(context));
    }

    private static class GETNetBuilder extends AbstractNetRequestBuilder<GETNetRequest,String>{

        protected GETNetBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public GETNetRequest build() {
            // Only the URL is required; body, listeners and retry policy may be left null, since
            // null listeners are simply skipped by the wrappers below.
            if (mRequestUrl == null ){
                throw new IllegalArgumentException("Net request argument is null");
            }
            return new GETNetRequest(this);
        }
    }

    protected GETNetRequest(AbstractNetRequestBuilder<GETNetRequest, String> builder) {
        super(builder);
    }

    @Override
    protected Request<?> createRequest(String headerStr, JSONObject requestData) {
        // The lambda captures headerStr from this call, so the log shows the header computed for
        // this particular request; it logs mRequestData, not the wrapped requestData.
        Response.Listener<String> listener = response -> {

            if (LogUtils.isLogEnable()) {
                LogUtils.logv(TAG, "============================");
                LogUtils.logv(TAG, "拿到结果");
                LogUtils.logv(TAG, "Method:" + mMethod);
                LogUtils.logv(TAG, "RequestUrl:" + mRequestUrl);
                LogUtils.logv(TAG, "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
                LogUtils.logv(TAG, "headerStr:" + headerStr);
                LogUtils.logv(TAG, "Response:" + (response != null ? response.toString() : ""));
                LogUtils.logv(TAG, "============================");
            }

            // With no success listener the response is logged and then dropped.
            if (mListener != null){
                mListener.onResponse(response);
            }
        };

        Response.ErrorListener errorListener = error -> {

            if (LogUtils.isLogEnable()) {
                LogUtils.logv(TAG, "============================");
                LogUtils.logv(TAG, "拿到结果");
                LogUtils.logv(TAG, "Method:" + mMethod);
                LogUtils.logv(TAG, "RequestUrl:" + mRequestUrl);
                LogUtils.logv(TAG, "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
                LogUtils.logv(TAG, "headerStr:" + headerStr);
                LogUtils.logv(TAG, "Response:" + (error != null ? error.getMessage() : ""));
                LogUtils.logv(TAG, "============================");
            }

            // Volley errors such as timeouts or non-2xx statuses arrive here and are forwarded
            // unchanged.
            if (mErrorListener != null){
                mErrorListener.onErrorResponse(error);
            }
        };

        // Always sent as GET. mMethod, the retry policy, headerStr and requestData are not passed
        // to the StringRequest; the header string only appears in the log lines above.
        return new StringRequest(Request.Method.GET, mRequestUrl, listener, errorListener);
    }
}
