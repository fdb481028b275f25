package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for GDT's reward video ad: a placement id listed in stubs/data/ad-network.json fills
 * with the eCPM (fen) given there, after its delayMs; any other id fails with code 5004. Showing it
 * plays the user's part at once: the ad shows, is clicked, the video completes and it closes.
 * Callbacks arrive on the main thread. The server-side bid token is taken as it comes.
 */
public class RewardVideoAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private ServerSideVerificationOptions mOptions;
    private int mEcpm = -1;
    private boolean mLoaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn, String token) {
        this(context, posId, listener);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        mOptions = options;
    }

    public void loadAD() {
        JSONObject fill = findFill(mPosId);
        if (!GDTAdSdk.isInitSuccess() || fill == null) {
            mHandler.post(() -> mListener.onError(5004, "no ad fill for " + mPosId));
            return;
        }
        mHandler.postDelayed(() -> {
            mEcpm = fill.optInt("ecpm", -1);
            mLoaded = true;
            mListener.onADLoad();
        }, fill.optLong("delayMs"));
    }

    /**
     * @return 价格，分；没有时为 -1
     */
    public int getECPM() {
        return mEcpm;
    }

    /**
     * 一条广告只展示一次
     */
    public void showAD(Activity activity) {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(mListener::onADShow);
        mHandler.post(mListener::onADClick);
        mHandler.post(mListener::onVideoComplete);
        mHandler.post(mListener::onADClose);
    }

    /**
     * 竞价失败回传；替身没有竞价服务，不处理
     */
    public void sendLossNotification(int price, int reason, String winnerSeatId) {
    }

    private static JSONObject findFill(String placementId) {
        try {
            byte[] data = Files.readAllBytes(Paths.get("stubs/data/ad-network.json"));
            return new JSONObject(new String(data, StandardCharsets.UTF_8)).optJSONObject(placementId);
        } catch (Exception e) {
            return null;
        }
    }
}
