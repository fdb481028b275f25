/*
 * Sends account calls to the scenead_account_service endpoints. Every call builds a JSON body and
 * hands it to post, which sends it through a SecurityNetRequest built from the controller's
 * context with the caller's listeners. The login, query and logout-state calls send an empty
 * object as the body, and no body carries a user id.
 */
package com.obraren.sceneadsdk.coin.controller;

import android.content.Context;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetController;
import com.obraren.sceneadsdk.base.net.SecurityNetRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 用户账号接口，以请求头中的设备信息识别用户
 */
public class UserBindNetController extends BaseNetController {

    public UserBindNetController(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "scenead_account_service";
    }

    /**
     * Results are not kept here. Every outcome goes only to the listeners passed in.
     */
    private void post(String path, JSONObject data, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        SecurityNetRequest.requestBuilder(mContext)
                .Url(getUrl(getFunName(), path))
                .Json(data)
                .Success(listener)
                .Fail(errorListener)
                .build()
                .request();
    }

    /**
     * 以设备登录，没有账号时由服务器创建
     */
    void login(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/user/login", new JSONObject(), listener, errorListener);
    }

    void updateUserFields(Map<String, String> fields, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Each map entry becomes a field of the body, so an empty map sends {}.
        post("/api/user/update", new JSONObject(fields), listener, errorListener);
    }

    void queryUserInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/user/query", new JSONObject(), listener, errorListener);
    }

    void bindWx(String picUrl, String nickname, String openId, String unionId,
                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            // put returns the same object, so the fields chain. A null value removes that key, so
            // the field is left out rather than sent.
            data.put("iconUrl", picUrl).put("nickName", nickname).put("openId", openId).put("unionId", unionId);
        } catch (JSONException ignored) {
        }
        post("/api/user/bindWx", data, listener, errorListener);
    }

    /**
     * 本设备的账号是否已被注销
     */
    public void queryLogoutState(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/user/logoutState", new JSONObject(), listener, errorListener);
    }
}
