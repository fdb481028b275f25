package com.qq.e.ads.rewardvideo2;

/**
 * Stand-in for GDT's express reward video callbacks (see ExpressRewardVideoAD)
 */
public interface ExpressRewardVideoAdListener {

    void onAdLoaded();

    void onError(int code, String message);

    void onShow();

    void onClick();

    void onVideoComplete();

    void onClose();
}
