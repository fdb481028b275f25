/*
 * Sends an AES-encrypted JSON body with the signed header carried in the Authorization header,
 * decrypts the reply and unwraps an envelope holding code, msg and data. createRequest builds a
 * SecurityJsonObjectRequest around logging wrappers of the caller's listeners. Volley then calls
 * parseNetworkResponse to decrypt the bytes, and deliverResponse compares the envelope code with
 * the success code. On a match, the data text goes to the listener given to the JsonRequest
 * constructor, which parses it into a JSONObject for the logging wrapper and finally the caller.
 * Otherwise a StarbabaServerError carrying the code and msg goes to the error path.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.encode.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityNetRequest extends AbstractNetRequest<SecurityNetRequest,JSONObject>{

    public static AbstractNetRequestBuilder<SecurityNetRequest,JSONObject> requestBuilder(Context context){
        return new SecurityBuilder(context, NetWorker.getRequestQueue(context));
    }

    private static class SecurityBuilder extends AbstractNetRequestBuilder<SecurityNetRequest,JSONObject>{

        protected SecurityBuilder(Context context, RequestQueue requestQueue) {
            super(context, requestQueue);
        }

        @Override
        public SecurityNetRequest build() {

            // A null body becomes an empty JSONObject, so transformJson and the request logging
            // never see a null mRequestData.
            if (mRequestData == null){
                mRequestData = new JSONObject();
            }

            if (mRequestUrl == null ){
                throw new IllegalArgumentException("Net request argument is null");
            }

            return new SecurityNetRequest(this);
        }
    }

    protected SecurityNetRequest(AbstractNetRequestBuilder<SecurityNetRequest, JSONObject> builder) {
        super(builder);
        // Runs after the base constructor, so any value set through SuccessCode() on the builder
        // is replaced by STATUS_SUCCESS (0).
        mSuccessCode = SecurityJsonObjectRequest.STATUS_SUCCESS;
    }

    @Override
    protected Request<?> createRequest(String headerStr, JSONObject requestData) {

        Response.Listener<JSONObject> listener = response -> {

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

            if (mErrorListener != null){
                mErrorListener.onErrorResponse(error);
            }
        };

        // requestData is the wrapped object from transformJson, not the raw mRequestData; mMethod
        // is POST unless the builder changed it.
        SecurityJsonObjectRequest request = new SecurityJsonObjectRequest(mMethod, mRequestUrl, requestData, headerStr, listener, errorListener,mSuccessCode);

        if (mDefaultRetryPolicy != null){
            request.setRetryPolicy(mDefaultRetryPolicy);
        }else{
            // Default policy: 30000 ms first timeout, one retry, backoff multiplier 1.0, so Volley
            // gives the retry 30000 + 30000 × 1.0 = 60000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        }

        if (LogUtils.isLogEnable()) {
            LogUtils.logv(TAG, "============================");
            LogUtils.logv(TAG, "发起请求");
            LogUtils.logv(TAG, "Method:" + mMethod);
            LogUtils.logv(TAG, "RequestUrl:" + mRequestUrl);
            // The array is logged whenever it is set, even if empty, whereas transformJson only
            // sends it when it is non-empty.
            if (mRequestArray != null){
                LogUtils.logv(TAG, "RequestArray:" + mRequestArray.toString());
            }else{
                LogUtils.logv(TAG, "RequestData:" + (mRequestData != null ? mRequestData.toString() : ""));
            }
            LogUtils.logv(TAG, "headerStr:" + headerStr);
            LogUtils.logv(TAG, "============================");
        }

        return request;
    }

    private static class SecurityJsonObjectRequest extends JsonRequest<String> {

        public static final int STATUS_SUCCESS = 0;

        private String mHeaderStr;
        private int mSuccessCode = STATUS_SUCCESS;

        public SecurityJsonObjectRequest(int method, String url, JSONObject jsonRequest, String headerStr,
                                         Response.Listener<JSONObject> responseListener, Response.ErrorListener listener,
                                         int successCode) {
            // The body is the encrypted string form of the wrapped JSON. The inner listener
            // receives the envelope's data text and parses it into a JSONObject; text that is not
            // a JSON object is turned into a VolleyError on the error listener.
            super(method, url, EncodeUtils.encryptAesBody(jsonRequest.toString()), response -> {
                if (responseListener != null) {
                    try {
                        responseListener.onResponse(new JSONObject(response));
                    } catch (JSONException e) {
                        listener.onErrorResponse(new VolleyError(e));
                    }
                }}, listener);

            if (LogUtils.isLogEnable()) {
                LogUtils.logv(TAG, "requestBody:" + EncodeUtils.encryptAesBody(jsonRequest.toString()));
            }

            mSuccessCode = successCode;
            mHeaderStr = headerStr;
            try {
                // If the header carries a signatureD field, deviceId is removed from the
                // Authorization value; a header that is not valid JSON is sent unchanged.
                JSONObject headerJson = new JSONObject(mHeaderStr);
                if (headerJson.has("signatureD")){
                    headerJson.remove("deviceId");
                    mHeaderStr = headerJson.toString();
                }

            }catch (JSONException e){
//                ignore
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the platform default charset and decrypted as a whole;
                // any failure, including in decryption, becomes a ParseError delivered to the
                // error listener.
                String jsonString = new String(response.data);
                jsonString = EncodeUtils.decryptAesBody(jsonString);
                return Response.success(jsonString,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // When a header string exists, the map holds only Authorization and does not merge
            // anything from super.getHeaders().
            if (!TextUtils.isEmpty(mHeaderStr)){
                Map<String,String> map = new HashMap<>();
                map.put("Authorization",mHeaderStr);
                return map;
            }else{
                return super.getHeaders();
            }
        }

        @Override
        public String getBodyContentType() {
            return "application/json;charset=UTF-8";
        }

        @Override
        protected void deliverResponse(String response) {
            LogUtils.logi("NetResponse", "full response : " + response );
            try {
                JSONObject object = new JSONObject(response);
                // optInt yields 0 when code is missing or not numeric, which matches the default
                // success code. So {"msg":"x"} counts as success, and its missing data becomes "",
                // which the inner listener then fails to parse.
                int code = object.optInt("code");
                if (code == mSuccessCode){
                    // Example: {"code":0,"data":{"a":1}} passes on the text {"a":1}, which the
                    // inner listener parses back into an object; optString accepts data either as
                    // a nested object or as its string form.
                    super.deliverResponse(object.optString("data"));
                }else{
                    String message = object.optString("msg");
                    StarbabaServerError error = new StarbabaServerError();
                    error.setErrorCode(code);
                    error.setMessage(message);
                    deliverError(error);
                }
            } catch (Exception e) {
                if (LogUtils.isLogEnable()) {
                    e.printStackTrace();
                }
                // Decrypted text that is not JSON ends up here; the ParseError keeps the original
                // exception's stack trace for debugging.
                VolleyError realError = new ParseError(e);
                realError.setStackTrace(e.getStackTrace());
                deliverError(realError);
            }
        }
    }

}
