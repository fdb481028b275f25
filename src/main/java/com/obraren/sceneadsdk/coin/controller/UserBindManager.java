/*
 * Keeps the logged-in user's state in memory and calls UserBindNetController to log in, query,
 * bind WeChat and update user fields. Concurrent login calls are merged: the first caller starts
 * one request, and later callers are queued until it finishes. The cached user object gates the
 * field updates, and a successful login or bind refreshes the bind flags. The user creation time
 * is saved in MMKV so that it survives restarts.
 */
package com.obraren.sceneadsdk.coin.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.beans.wx.WxLoginResult;
import com.obraren.sceneadsdk.base.beans.wx.WxUserLoginResult;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.utils.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.TimeCompat;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManagement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserBindManager implements IUserService {

    private static final String MMAP_ID = "USER_INFO";
    private static final String USER_INFO_CTIME = "USER_INFO_CTIME";

    private final UserBindNetController mNetController;
    private boolean mIsWxBind;
/**
     * 是否绑定支付宝
     */
    private boolean mIsAliBind;
    /**
     * Non-null means a login or bind response was parsed. updateUserCdid and bindUuidFromAid
     * refuse to run while it is null.
     */
    private WxUserLoginResult mWxUserInfo;

    /**
     * The success and error lists are filled in pairs, one entry per waiting caller. Copy-on-write
     * lets them be iterated while other callers add to them.
     */
    private final List<Response.Listener<WxUserLoginResult>> mListeners;
    private final List<Response.ErrorListener> mErrorListeners;
    /**
     * Starts from the value in MMKV, which is the library default when nothing has been saved.
     */
    private long userInfoCTime;

    public UserBindManager(Context context) {
        mNetController = new UserBindNetController(context);
        mListeners = new CopyOnWriteArrayList<>();
        mErrorListeners = new CopyOnWriteArrayList<>();
        //读取缓存的ctime
        userInfoCTime = MMKVUtils.mmkvWithID(MMAP_ID).decodeLong(USER_INFO_CTIME);
    }

    public void loginByAdHead(Response.Listener<WxUserLoginResult> successListener, Response.ErrorListener errorListener) {
        // Once a user is cached, the call returns at once with no network request, and the error
        // listener is never used.
        if (mWxUserInfo != null) {
            if (successListener != null) {
                successListener.onResponse(mWxUserInfo);
            }
        } else {
            // Either list being non-empty means a login is in flight, so this caller only queues
            // and waits for that request's result.
            if (!mListeners.isEmpty() || !mErrorListeners.isEmpty()) {
                mListeners.add(successListener);
                mErrorListeners.add(errorListener);
                LogUtils.logi(null, "登录中,等待回调");
                return;
            }
            // Null listeners are still queued so the lists stay paired; they are skipped at
            // dispatch.
            mListeners.add(successListener);
            mErrorListeners.add(errorListener);
            mNetController.login(response -> {
                // Success listeners also receive null if parsing yields null. In that case the
                // cache stays empty and a later call logs in again.
                mWxUserInfo = (JSON.parseObject(response.toString(), WxUserLoginResult.class));
                if (mWxUserInfo != null) {
                    // 登陆SDK成功
                    // 记录绑定状态
                    DeviceActivateManagement.getInstance().setHasLogin(true);
                    mIsWxBind = mWxUserInfo.isBindWeixinFlag();
                    mIsAliBind = mWxUserInfo.isBindAliFlag();

                    // The server timestamp is passed to TimeCompat.updateCurrentTime, and the
                    // ctime is saved only when it is nonzero.
                    TimeCompat.updateCurrentTime(mWxUserInfo.getCurrentTimeStamp());
                    setUserInfoCTime(mWxUserInfo.getCtime());
                }

                for (Response.Listener<WxUserLoginResult> listener : mListeners) {
                    if (listener != null) {
                        listener.onResponse(mWxUserInfo);
                    }
                }
                // Clearing both lists marks the login as finished, so the next call without a
                // cached user starts a new request. Queued error listeners are dropped without
                // being called.
                mListeners.clear();
                mErrorListeners.clear();
            }, error -> {
                // The cached user is not touched, so it stays null and later calls retry the
                // login.
                DeviceActivateManagement.getInstance().setHasLogin(false);
                for (Response.ErrorListener listener : mErrorListeners) {
                    if (listener != null) {
                        listener.onErrorResponse(error);
                    }
                }
                mListeners.clear();
                mErrorListeners.clear();
            });
        }
    }

    /**
     * 更新用户的指定字段
     */
    public void updateUserCdid(String digitalUnionId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // The errorListener is called directly here, so it must be non-null when no user is
        // cached.
        if (mWxUserInfo == null) {
            errorListener.onErrorResponse(new VolleyError("未登陆、或登陆失败时，不更新字段"));
            return;
        }
        Map<String, String> newDataMap = new HashMap<>();
        newDataMap.put("digital_union_id", digitalUnionId);
        mNetController.updateUserFields(newDataMap, successListener, errorListener);
    }

    public void queryUserInfo(Response.Listener<WxUserLoginResult> successListener, Response.ErrorListener errorListener) {
        // Unlike login, this call leaves the cached user, the bind flags and the ctime unchanged.
        mNetController.queryUserInfo(response -> {
            if (successListener != null) {
                successListener.onResponse(JSON.parseObject(response.toString(), WxUserLoginResult.class));
            }
        }, error -> {
            if (errorListener != null) {
                LogUtils.logw(null, "queryWxUserInfo error : " + error.getMessage());
                errorListener.onErrorResponse(error);
            }
        });
    }

    public void bindWeChatInfoToAccount(WxLoginResult wxLoginResult, Response.Listener<WxUserLoginResult> successListener,
                                        Response.ErrorListener errorListener) {

        if (wxLoginResult == null) {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("接口请求参数为空"));
            }
            return;
        }
        WxLoginResult.UserInfo userInfo = wxLoginResult.getUserInfo();
        // A missing UserInfo sends empty strings for nickname and avatar, while the openId and
        // unionId are still sent.
        String nickname = userInfo != null ? userInfo.getNickName() : "";
        String picUrl = userInfo != null ? userInfo.getIconUrl() : "";

        mNetController.bindWx(picUrl, nickname, wxLoginResult.getOpenId(),
                wxLoginResult.getUnionId(), response -> {
                    LogUtils.logi(null, "bindWeChatInfoToAccount response : " + response);
                    // The bind response replaces the cached user. The WeChat flag is only ever
                    // raised here, never cleared.
                    mWxUserInfo = (JSON.parseObject(response.toString(), WxUserLoginResult.class));
                    if (mWxUserInfo != null) {
                        setUserInfoCTime(mWxUserInfo.getCtime());
                    }
                    if (mWxUserInfo != null && mWxUserInfo.isBindWeixinFlag()) {
                        mIsWxBind = true;
                    }
                    if (successListener != null) {
                        successListener.onResponse(mWxUserInfo);
                    }
                }, error -> {
                    LogUtils.loge(null, "bindWeChatInfoToAccount fail : " + error.getMessage());
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                });
    }

    public void bindUuidFromAid(String uuid, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        //未登陆、或登陆失败时，不更新字段
        if (mWxUserInfo == null) {
            // Same gate as updateUserCdid; only the field key differs ("antiy_id" instead of
            // "digital_union_id").
            errorListener.onErrorResponse(new VolleyError("未登陆、或登陆失败时，不更新字段"));
            return;
        }
        //更新用户信息字段
        Map<String, String> newDataMap = new HashMap<>();
        newDataMap.put("antiy_id", uuid);
        mNetController.updateUserFields(newDataMap, successListener, errorListener);
    }


    public void bindWeChat(String picUrl, String nickname, String openId, String unionId) {
        // Skips the request once a bind is known. Results are only logged, because no listener is
        // taken.
        if (mIsWxBind) {
            LogUtils.logi(null, "bindWeChat : 已绑定过");
            return;
        }
        mNetController.bindWx(picUrl, nickname, openId, unionId, response -> {
            LogUtils.logi(null, "bindWeChat response : " + response);
            mWxUserInfo = (JSON.parseObject(response.toString(), WxUserLoginResult.class));
            if (mWxUserInfo != null) {
                setUserInfoCTime(mWxUserInfo.getCtime());
            }
            if (mWxUserInfo != null && mWxUserInfo.isBindWeixinFlag()) {
                mIsWxBind = true;
            }
        }, error -> LogUtils.loge(null, "bindWeChat fail : " + error.getMessage()));
    }

    public boolean isWxBind() {
        return mIsWxBind;
    }

    /**
     * 判断是否绑定支付宝
     */
    public boolean isAliBind() {
        return mIsAliBind;
    }


    public WxUserLoginResult getWxUserInfo() {
        return mWxUserInfo;
    }

    public long getUserInfoCTime() {
        return userInfoCTime;
    }

    private void setUserInfoCTime(long userInfoCTime) {
        // Zero means the server sent no ctime, so the saved value is kept. For example, a login
        // reply with ctime 0 leaves the previously stored time in place.
        if (userInfoCTime == 0) {
            //ctime为0时不保存
            return;
        }

        this.userInfoCTime = userInfoCTime;
        MMKVUtils.mmkvWithID(MMAP_ID).encode(USER_INFO_CTIME, this.userInfoCTime);
    }


}
