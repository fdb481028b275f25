package com.obraren.sceneadsdk.adcore.core.listeners;

/**
 * 风控 uuid 的采集结果
 */
public interface IAidListener {

    /**
     * @param type 1：正式 uuid，2：临时 uuid，其他：失败
     */
    void onResult(int type, String uuid);
}
