package com.obraren.sceneadsdk.base.services;

/**
 * 推啊广告模块（本应用未依赖）
 */
public interface ITuiaAdService {

    /**
     * @return 推啊的 AdSource
     */
    Object generateTuiaFoxAdSource();
}
