package com.sytemex.player;

/**
 * Ad lifecycle callbacks plus show commands. FeedAdDisplaySupport passes "3" to onAdClosed for
 * feed ads.
 */
public interface InterFaceAdType {

    /**
     * 开始加载
     */
    void onStartLoad();

    /**
     * 广告加载成功
     */
    void onAdLoaded();

    /**
     * 广告展示
     */
    void onAdShowed();

    /**
     * 广告加载失败
     */
    void onAdFailed();

    /**
     * 广告点击
     */
    void onAdClicked();

    /**
     * 广告关闭
     * source 广告来源, 3:信息流
     */
    void onAdClosed(String source);

    /**
     * 展示插屏广告
     */
    void showInteraAd();

    /**
     * 展示开屏广告
     */
    void showSplashad();

    /**
     * 触发视频广告
     */
    void showImpelAd();

    /**
     * 广告展示失败
     */
    void onAdShowFailed();
}
