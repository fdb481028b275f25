package com.obraren.sceneadsdk.base.services;

/**
 * 极光推送模块（本应用未依赖）
 */
public interface IJPushService {

    /**
     * 未依赖推送模块时的占位
     */
    class EmptyService implements IJPushService {
    }
}
