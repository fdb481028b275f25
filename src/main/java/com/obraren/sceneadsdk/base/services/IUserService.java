package com.obraren.sceneadsdk.base.services;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;

import org.json.JSONObject;

/**
 * 用户账号服务
 */
public interface IUserService {

    /**
     * 把风控 uuid 绑定到当前账号
     */
    void bindUuidFromAid(String uuid, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener);

    /**
     * @return 已登录的用户信息，未登录为 null
     */
    WxUserLoginResult getWxUserInfo();
}
