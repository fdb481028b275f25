/*
 * Base class for request controllers. A subclass names its service, builds URLs on the SDK host or
 * the sensors host, and gets a NetRequest builder bound to the Context stored here.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * 业务请求的基类，按服务名拼接地址
 */
public abstract class BaseNetController {

    protected Context mContext;

    protected BaseNetController(Context context) {
        mContext = context;
    }

    /**
     * @return 服务名
     */
    protected abstract String getFunName();

    protected String getUrl(String serviceName, String path) {
        // Example: service "user" with path "/api/x" gives sdkHost + "/user/api/x", so path needs
        // its leading slash.
        return NetSeverUtils.getUrl(NetSeverUtils.getHost(), serviceName, path);
    }

    protected String getHostXmsensors(String path) {
        // Unlike getUrl, this inserts no service segment.
        return NetSeverUtils.getHostXmsensors() + path;
    }

    protected AbstractNetRequest.AbstractNetRequestBuilder<NetRequest, JSONObject> requestBuilder() {
        return NetRequest.requestBuilder(mContext);
    }
}
