package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;

/**
 * Stand-in for GDT's express (template) reward video ad: it fills, prices and shows like the
 * RewardVideoAD stand-in, whose callbacks it hands on under the express names.
 */
public class ExpressRewardVideoAD {

    private final RewardVideoAD mAd;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        mAd = new RewardVideoAD(context, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                listener.onAdLoaded();
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onADShow() {
                listener.onShow();
            }

            @Override
            public void onADClick() {
                listener.onClick();
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onADClose() {
                listener.onClose();
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        // The options are stored and never used here, whereas GDT passes them to the app's server
        // when the reward is granted.
        mAd.setServerSideVerificationOptions(options);
    }

    public void loadAD() {
        mAd.loadAD();
    }

    /**
     * @return 价格，分；没有时为 -1
     */
    public int getECPM() {
        return mAd.getECPM();
    }

    public void showAD(Activity activity) {
        mAd.showAD(activity);
    }

    public void sendLossNotification(int price, int reason, String winnerSeatId) {
        mAd.sendLossNotification(price, reason, winnerSeatId);
    }
}
