package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for a filled CSJ ad. Showing it plays the user's part at once: the ad shows, is
 * clicked, its reward (or video end) is verified and it closes, each reported on the main thread.
 * A native ad is rendered by the host and registered instead.
 */
public class TTAd {

    public interface InteractionListener {
        void onAdShow();

        void onAdClicked();

        void onRewardVerify();

        void onAdClose();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mEcpm;
    private final String mTitle;
    private final String mImageUrl;
    private boolean mDestroyed;

    TTAd(int ecpm, String title, String imageUrl) {
        mEcpm = ecpm;
        mTitle = title;
        mImageUrl = imageUrl;
    }

    /**
     * @return 价格，分
     */
    public int getEcpm() {
        return mEcpm;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void showAd(Activity activity, InteractionListener listener) {
        if (mDestroyed) {
            return;
        }
        mHandler.post(listener::onAdShow);
        mHandler.post(listener::onAdClicked);
        mHandler.post(listener::onRewardVerify);
        mHandler.post(listener::onAdClose);
    }

    /**
     * For a native ad the host renders: it shows once registered, and a tap on the click view is
     * a click.
     */
    public void registerViewForInteraction(ViewGroup container, View clickView, InteractionListener listener) {
        if (mDestroyed) {
            return;
        }
        mHandler.post(listener::onAdShow);
        clickView.setOnClickListener(v -> listener.onAdClicked());
    }

    public void destroy() {
        mDestroyed = true;
    }
}
