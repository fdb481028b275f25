package com.sytemex.player;

import org.json.JSONObject;

/**
 * 宿主应用提供给游戏的服务
 */
public interface InterFaceUploadApp {

    /**
     * 打开客服页
     */
    void userCustomerService();

    /**
     * 事件统计
     */
    void trackEvent(String event, JSONObject jsonObject);

    /**
     * 防沉迷实名登录
     */
    void checkAndLogin();

    /**
     * 用户协议
     */
    void userServiceProtocol();

    /**
     * 隐私政策
     */
    void userPrivacyPolicy();
}
