/*
 * Server addressing and common payload helpers. Hosts are read from ServerSettings on every call,
 * so changing those static fields redirects later requests. getPheadJson builds a fresh common
 * header from SceneAdSdk state, the app version and Build fields. The param helpers wrap business
 * data under the data key or unwrap it from there.
 */
package com.obraren.sceneadsdk.base.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.AppUtils;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.ServerSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器地址、公共请求头与请求体封装
 */
public class NetSeverUtils {

    private static final String KEY_DATA = "data";

    /**
     * 公共请求头（新对象，调用方再加入 timestamp 与 signature）
     */
    public static JSONObject getPheadJson(Context context) {
        JSONObject phead = new JSONObject();
        try {
            // Before init this is an empty string, because SceneAdSdk.getPrdid falls back when no
            // params are set.
            phead.put("prdid", SceneAdSdk.getPrdid());
            phead.put("deviceId", getAndroidId(context));
            phead.put("oaid", SceneAdSdk.getMdidInfo().getOaid());
            phead.put("platform", "android");
            phead.put("appVersion", AppUtils.getAppVersionName());
            phead.put("appVersionCode", AppUtils.getAppVersionCode());
            phead.put("sysVersion", Build.VERSION.RELEASE);
            phead.put("phoneModel", Build.MODEL);
        } catch (JSONException ignored) {
        }
        return phead;
    }

    public static JSONObject getParamJsonArray(JSONArray array) {
        JSONObject param = new JSONObject();
        try {
            param.put(KEY_DATA, array);
        } catch (JSONException ignored) {
        }
        return param;
    }

    /**
     * 业务数据放在 data 中，null 时为空对象
     */
    public static JSONObject getParamJsonObject(JSONObject data) {
        JSONObject param = new JSONObject();
        try {
            // Null data becomes {}, so the body always carries a data object.
            param.put(KEY_DATA, data != null ? data : new JSONObject());
        } catch (JSONException ignored) {
        }
        return param;
    }

    /**
     * getParamJsonObject 的逆操作，取回业务数据
     */
    public static JSONObject parseParamJsonObject(JSONObject param) {
        // Returns null for a null param, or when data is missing or is not an object.
        return param == null ? null : param.optJSONObject(KEY_DATA);
    }

    public static String getUrl(String host, String service, String path) {
        // No separator is added between service and path, so path must start with "/".
        return host + "/" + service + path;
    }

    public static String getHost() {
        return ServerSettings.sdkHost;
    }

    public static String getCommerceHost() {
        return ServerSettings.commerceHost;
    }

    public static String getHostXmsensors() {
        return ServerSettings.sensorsHost;
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing id and a failed lookup both give an empty string, so deviceId is never
            // null.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
