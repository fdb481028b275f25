package com.obraren.sceneadsdk.base.services;

/**
 * 场景模块（本应用未依赖）
 */
public interface ISupportService {

    /**
     * 未依赖场景模块时的占位
     */
    class EmptyService implements ISupportService {
    }
}
