package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for GDT's reward video callbacks (see RewardVideoAD)
 */
public interface RewardVideoADListener {

    void onADLoad();

    void onError(int code, String message);

    void onADShow();

    void onADClick();

    void onVideoComplete();

    void onADClose();
}
