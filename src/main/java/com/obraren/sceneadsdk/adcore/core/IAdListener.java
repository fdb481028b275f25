/*
 * Callbacks that the load and show flow of one ad reports to, one method per outcome.
 */
package com.obraren.sceneadsdk.adcore.core;

/**
 * 广告加载与展示回调
 */
public interface IAdListener {

    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();

    void onAdShowFailed();

    void onAdClosed();
}
