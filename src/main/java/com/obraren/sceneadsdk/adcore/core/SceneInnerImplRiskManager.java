/*
 * Starts an external risk-control engine (AIDEngine), requests a device uuid from it, and binds
 * that uuid to the logged-in user's account. The flow is initAidSdk, then nativeInitAidSdk, which
 * supplies the oaid and IMEI through an IDParams. If the engine accepts, updateAidUuid follows and
 * registers a callback through getAidUuid. That callback stores mAidUuid, tells the configured
 * IAidListener when the result changed, and calls bindingUuid. bindingUuid sends the uuid to the
 * server only when needBindingUuid finds a non-empty uuid, a logged-in user and a different value
 * in the MMKV store "scenesdkother". A successful bind is written back to that store, so the same
 * uuid is not sent again.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sdk.engine.AIDCallBack;
import com.sdk.engine.AIDEngine;
import com.sdk.engine.AIDParams;
import com.sdk.engine.IDParams;
import com.obraren.sceneadsdk.adcore.core.listeners.IAidListener;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 风控内部实现管理类
 */
final class SceneInnerImplRiskManager {
    /**
     * MMKV key, in the "scenesdkother" store, for the uuid last bound to the account; it is
     * written only after the server confirms the bind, and needBindingUuid compares the current
     * uuid against it.
     */
    private static final String KEY_UUID = "key_aid_uuid";

    /**
     * 上次回调给监听者的状态缓存
     */
    private int mAidReturnType;
    /**
     * Uuid last passed to the IAidListener; together with mAidReturnType it lets the engine
     * callback skip reporting a result identical to the previous one.
     */
    private String mAidReturnUuid;
    /**
     * Latest uuid delivered by the engine callback; it stays null until the first onFinish, and
     * both bindingUuid and getAidUuid() read it.
     */
    private String mAidUuid;

    /**
     * 初始化AID(风控)SDK
     */
    void initAidSdk(Context context, SceneAdParams params) {
        if (context == null) {
            return;
        }

        if (params == null || !params.isEnableAidRiskManagement()) {
            LogUtils.loge("risk_aid", "未开启初始化AID(风控)SDK");
            return;
        }

        // Only a return of 0 leads to the uuid request; any other value is just logged, so
        // mAidUuid stays null and no binding happens.
        int initResult = nativeInitAidSdk(context);
        if (initResult == 0) {
            LogUtils.logd("risk_aid", "初始化AID(风控)SDK成功，获取uuid");
            updateAidUuid(params);
        } else {
            LogUtils.loge("risk_aid", "初始化AID(风控)SDK失败");
        }
    }

    /**
     * 绑定uuid
     */
    void bindingUuid() {
        // Copied into a final local so the async success listener persists exactly the uuid that
        // was sent, even if a later callback has replaced mAidUuid by then.
        final String uuid = mAidUuid;

        if (!needBindingUuid(uuid)) {
            return;
        }

        LogUtils.logd("risk_aid", "登录成功，发起账号绑定uuid请求");
        IUserService iUserService = ModuleService.getService(IUserService.class);
        if (iUserService == null) {
            return;
        }
        // The uuid is stored locally only in the success listener, so after a failed request the
        // old stored value remains and the next bindingUuid call tries again.
        iUserService.bindUuidFromAid(uuid,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MMKVUtils.mmkvWithID("scenesdkother")
                                .putString(KEY_UUID, uuid);
                        LogUtils.logd("risk_aid", "绑定uuid成功, uuid保存到本地: " + uuid);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.loge("risk_aid", "绑定uuid失败: " + (error == null ? "未知错误" : error.getMessage()));
                    }
                });
    }

    /**
     * 更新AidUuid, 回调UUID的采集状态, 当uuid获取成功回调
     */
    void updateAidUuid(final SceneAdParams params) {
        // Repeats the enable check because initAidSdk is not the only caller; the engine callback
        // also depends on params for its listener.
        if (params == null || !params.isEnableAidRiskManagement()) {
            LogUtils.loge("risk_aid", "未开启初始化AID(风控)SDK");
            return;
        }

        // 获取uuid
        int execState = getAidUuid(params);
        // uuid获取成功, 会回调onFinish方法
        // 再根据执行状态判断下
        if (LogUtils.isLogEnable()) {
            // execState only reports whether the request started, with codes as listed on
            // getAidUuid; the uuid itself arrives later through onFinish.
            String log = "未知";
            if (execState == 0) {
                log = "0(执行成功)";
            } else if (execState == 1) {
                log = "1(获取中)";
            } else if (execState == -1) {
                log = "-1(未初始化)";
            } else if (execState == -2) {
                log = "-2(获取错误)";
            }
            LogUtils.logd("risk_aid", "获取uuid状态:" + log);
        }
    }

    /**
     * 获取UUID
     */
    String getAidUuid() {
        return mAidUuid;
    }

    /**
     * 判断是否需要绑定uuid
     * 需要绑定:
     * 1.已登录
     * 2.缓存中无uuid或缓存中的uuid与当前uuid不相同
     */
    private boolean needBindingUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            LogUtils.logd("risk_aid", "未获取到uuid，不能绑定到账号");
            return false;
        }

        IUserService iUserService = ModuleService.getService(IUserService.class);
        // Being logged in is judged solely by getWxUserInfo returning non-null.
        if (iUserService == null || iUserService.getWxUserInfo() == null) {
            LogUtils.logd("risk_aid", "未登录账号，不能绑定uuid");
            return false;
        }

        String localUuid = MMKVUtils.mmkvWithID("scenesdkother")
                .getString(KEY_UUID, null);
        // uuid is non-empty at this point, so a missing stored value (null) counts as different
        // and leads to a bind.
        if (TextUtils.equals(localUuid, uuid)) {
            LogUtils.logd("risk_aid", "已绑定uuid，不重复绑定");
            return false;
        }

        return true;
    }

    /**
     * 初始化AID SDK(风控)
     */
    private int nativeInitAidSdk(Context context) {
        IDParams params = new IDParams() {
            private List<String> mImei;

            @Override
            public String getOaid() {
                return SceneAdSdk.getMdidInfo().getOaid();
            }

            @Override
            public List<String> getIDList() {
                // The IMEI list is cached after the first non-empty read; an empty result is not
                // cached, so later calls try Machine.getIMEI again.
                if (mImei != null) {
                    return mImei;
                }
                Application application = SceneAdSdk.getApplication();
                String imei = application == null ? null : Machine.getIMEI(application);
                if (TextUtils.isEmpty(imei)) {
                    return Collections.emptyList();
                }
                mImei = new ArrayList<>(1);
                mImei.add(imei);
                return mImei;
            }
        };
        AIDParams aidParams = new AIDParams();
        aidParams.setIDParams(params);
        return AIDEngine.init(context, aidParams);
    }

    /**
     * 获取AID(风控)UUID
     *
     * @return -2::SDK无返回或SDK异常；-1：AID(风控)SDK未初始化；0：获取UUID成功；1：正在获取UUID
     */
    private int getAidUuid(final SceneAdParams params) {
        return AIDEngine.getUUID(new AIDCallBack() {
            @Override
            public void onFinish(String uuid, int type) {
                // params is the object captured from the updateAidUuid call that started this
                // request.
                IAidListener aidListener = params == null ? null : params.getAidListener();
                // 将获取到的状态返回出去
                if (aidListener != null
                        && (TextUtils.isEmpty(mAidReturnUuid) || !TextUtils.equals(mAidReturnUuid, uuid) || mAidReturnType != type)) {
                    // Reported when nothing was reported before, or when the uuid or type changed.
                    // For example, a first ("u1", 2) is reported, a repeated ("u1", 2) is skipped,
                    // and a following ("u1", 1) is reported.
                    mAidReturnType = type;
                    mAidReturnUuid = uuid;
                    aidListener.onResult(type, uuid);
                }
                // 保存uuid, 同时请求服务器绑定
                LogUtils.logd("risk_aid", "获取UUID成功，绑定账号");
                // Stored and passed on to binding whatever the type; only needBindingUuid's empty
                // check stops an empty uuid from being bound.
                mAidUuid = uuid;
                bindingUuid();
                if (LogUtils.isLogEnable()) {
                    // Any type other than 1 or 2 is logged as a failed fetch.
                    String log = "3(获取失败)";
                    if (type == 1) {
                        log = "1(正式uuid)";
                    } else if (type == 2) {
                        log = "2(临时uuid)";
                    }
                    LogUtils.logd("risk_aid", "获取UUID, UUID:" + uuid + "，type:" + log);
                }
            }
        });
    }
}
