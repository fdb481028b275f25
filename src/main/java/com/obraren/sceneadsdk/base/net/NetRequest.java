/*
 * Builds Volley requests for the SDK's JSON API. requestBuilder binds to NetWorker's shared queue,
 * build requires a URL, and createRequest wraps the body in an EnvelopeRequest that is wired to
 * the builder's listeners and retry policy. EnvelopeRequest sends the header string as
 * Authorization and parses the whole reply as JSON on Volley's network thread. In deliverResponse
 * it checks the reply's code against the success code, then either passes the unwrapped data
 * object to the listener or turns the reply into an error.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 明文 JSON 请求：签名请求头，成功时回调返回包中 data 的 JSONObject
 */
public class NetRequest extends AbstractNetRequest<NetRequest, JSONObject> {

    public static NetRequestBuilder requestBuilder(Context context) {
        return new NetRequestBuilder(context, NetWorker.getRequestQueue(context));
    }

    public static class NetRequestBuilder extends AbstractNetRequestBuilder<NetRequest, JSONObject> {

        protected NetRequestBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public NetRequest build() {
            // Only the URL is checked here.
            if (mRequestUrl == null) {
                throw new IllegalArgumentException("Net request argument is null");
            }
            return new NetRequest(this);
        }
    }

    protected NetRequest(NetRequestBuilder builder) {
        super(builder);
    }

    @Override
    protected Request<?> createRequest(String headerStr, JSONObject requestData) {
        LogUtils.logv(TAG, "RequestUrl:" + mRequestUrl + " RequestData:" + requestData);
        // The wrappers forward to the builder's listeners only if they are set, so a request
        // without listeners still runs and simply drops its result.
        EnvelopeRequest request = new EnvelopeRequest(mMethod, mRequestUrl, requestData, headerStr, response -> {
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }, error -> {
            LogUtils.logv(TAG, "RequestUrl:" + mRequestUrl + " Error:" + error.getMessage());
            if (mErrorListener != null) {
                mErrorListener.onErrorResponse(error);
            }
        }, mSuccessCode);
        // Without a configured policy, the request keeps Volley's default retry policy.
        if (mDefaultRetryPolicy != null) {
            request.setRetryPolicy(mDefaultRetryPolicy);
        }
        return request;
    }

    /**
     * 返回包为 {code, msg, data}：code 等于成功码时把 data 交给成功回调，否则以 StarbabaServerError 交给失败回调
     */
    public static class EnvelopeRequest extends JsonRequest<JSONObject> {

        private final String mHeaderStr;
        private final int mSuccessCode;

        public EnvelopeRequest(int method, String url, JSONObject body, String headerStr,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                               int successCode) {
            // A null body sends no body; otherwise the JSON text is sent with JsonRequest's JSON
            // content type.
            super(method, url, body == null ? null : body.toString(), listener, errorListener);
            mHeaderStr = headerStr;
            mSuccessCode = successCode;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The parent headers are copied into a new map so that Authorization can be added.
            Map<String, String> headers = new HashMap<>(super.getHeaders());
            // An empty or null header string adds no Authorization header.
            if (!TextUtils.isEmpty(mHeaderStr)) {
                headers.put("Authorization", mHeaderStr);
            }
            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is always decoded as UTF-8, whatever charset the response declares. Any
                // failure here becomes a ParseError.
                JSONObject envelope = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
                return Response.success(envelope, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject envelope) {
            // A missing code reads as 0, so a reply without a code succeeds only when the success
            // code is 0.
            int code = envelope.optInt("code");
            if (code != mSuccessCode) {
                StarbabaServerError error = new StarbabaServerError();
                error.setErrorCode(code);
                error.setMessage(envelope.optString("msg"));
                // The error listener receives a StarbabaServerError carrying the server's code and
                // msg.
                deliverError(error);
                return;
            }
            try {
                // data is read as text and parsed again. If data is missing, an array or not JSON,
                // the result is a ParseError even though the code matched.
                super.deliverResponse(new JSONObject(envelope.optString("data")));
            } catch (Exception e) {
                deliverError(new ParseError(e));
            }
        }
    }
}
