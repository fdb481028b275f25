/*
 * Base for Volley network requests that are assembled through a fluent builder and then sent. A
 * subclass builder collects the URL, a JSON object or array body, the success and error listeners,
 * a retry policy, the HTTP method and a success code, and its build() hands itself to the
 * constructor, which copies every field. request() builds a signed header string and a wrapped
 * parameter object, asks the subclass for a concrete Volley request through createRequest, and
 * adds that request to the queue the builder was given. The header is rebuilt on each request()
 * call, so its timestamp and signature are taken at send time.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.obraren.sceneadsdk.encode.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractNetRequest<T extends AbstractNetRequest<T,U>,U> {

    protected static final String TAG = "NetRequest";

    protected String mRequestUrl;
    protected JSONObject mRequestData;
    protected JSONArray mRequestArray;
    protected Context mContext;
    protected Response.Listener<U> mListener;
    protected Response.ErrorListener mErrorListener;
    protected RequestQueue mRequestQueue;
    protected DefaultRetryPolicy mDefaultRetryPolicy;
    protected int mMethod;
    protected int mSuccessCode;

    protected AbstractNetRequest(AbstractNetRequestBuilder<T,U> builder) {
        this.mRequestData = builder.mRequestData;
        this.mRequestArray = builder.mRequestArray;
        this.mRequestUrl = builder.mRequestUrl;
        this.mListener = builder.mListener;
        this.mErrorListener = builder.mErrorListener;
        this.mContext = builder.mContext;
        this.mDefaultRetryPolicy = builder.mDefaultRetryPolicy;
        this.mRequestQueue = builder.mRequestQueue;
        this.mMethod = builder.mMethod;
        this.mSuccessCode = builder.mSuccessCode;
    }

    /**
     * 转换请求额外头部信息
     */
    protected String transformHeader(boolean isUseOpenSign) throws JSONException{
        // Header fields start from the device/app fields supplied by NetSeverUtils; the timestamp
        // is put before signing, so the object handed to the signer already contains it.
        JSONObject headerJson = NetSeverUtils.getPheadJson(mContext);
        headerJson.put("timestamp", System.currentTimeMillis());
        String sign;
        if (isUseOpenSign){
            sign = EncodeUtils.generateOpenSign(headerJson);
        }else{
            sign = EncodeUtils.generateSign(headerJson);
        }
        // The signature is added only after it has been computed, so it is not part of its own
        // input; the complete object then goes to SecureVerifier before being serialized.
        headerJson.put("signature", sign);
        SecureVerifier.SecureVerifyAdHead(headerJson);
        return headerJson.toString();
    }

    /**
     * 转换请求数据格式
     */
    protected JSONObject transformJson(){

        JSONObject paramJsonObject;
        // A non-empty array takes precedence over the object body: with JsonArray(new JSONArray())
        // and Json(obj), the empty array fails this test and obj is used. The object may itself be
        // null here when the builder never defaults it, as in the GET builder.
        if (mRequestArray != null && mRequestArray.length() > 0){
            paramJsonObject = NetSeverUtils.getParamJsonArray(mRequestArray);
        }else{
            paramJsonObject = NetSeverUtils.getParamJsonObject(mRequestData);
        }

        return paramJsonObject;
    }

    /**
     * 由子类创建不同类型信息
     * @param headerStr 请求的头部信息
     * @param requestData 请求数据
     */
    protected abstract Request<?> createRequest(String headerStr, JSONObject requestData);

    public final void request() {
        try {
            String headerStr ;
            JSONObject requestData ;
            // request() always passes false, so on this path the header is signed with
            // generateSign and never with generateOpenSign.
            headerStr = transformHeader(false);
            requestData = transformJson();

            // The subclass decides the request type, listeners and retry policy; this method only
            // queues what createRequest returns.
            mRequestQueue.add(createRequest(headerStr,requestData));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static abstract class AbstractNetRequestBuilder<T extends AbstractNetRequest<T, U>, U>{
        protected String mRequestUrl;
        protected JSONObject mRequestData;
        protected JSONArray mRequestArray;
        protected Response.Listener<U> mListener;
        protected Response.ErrorListener mErrorListener;
        protected DefaultRetryPolicy mDefaultRetryPolicy;
        protected Context mContext;
        protected RequestQueue mRequestQueue;
        /**
         * Requests are POST unless Method() is called on the builder.
         */
        protected int mMethod = Request.Method.POST;
        /**
         * Left at the int default of 0 unless SuccessCode() sets it; subclasses may still
         * overwrite it in their constructors.
         */
        protected int mSuccessCode;

        protected AbstractNetRequestBuilder(Context context,RequestQueue requestQueue) {
            mContext = context;
            mRequestQueue = requestQueue;
        }

        public AbstractNetRequestBuilder<T,U> Url(String url){
            this.mRequestUrl = url;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> Json(JSONObject requestData){
            this.mRequestData = requestData;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> JsonArray(JSONArray requestData){
            mRequestArray = requestData;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> Success(Response.Listener<U> listener){
            this.mListener = listener;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> Fail(Response.ErrorListener listener){
            this.mErrorListener = listener;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> retryPolicy(DefaultRetryPolicy policy){
            this.mDefaultRetryPolicy = policy;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> Method(int method){
            this.mMethod  = method;
            return this;
        }

        public AbstractNetRequestBuilder<T,U> SuccessCode(int code){
            this.mSuccessCode  = code;
            return this;
        }

        /**
         * Each concrete builder checks its required fields here before constructing the request.
         */
        public abstract T build();
    }
}
