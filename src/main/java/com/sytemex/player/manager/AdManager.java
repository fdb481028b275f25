/*
 * Runs the game's ads through one shared instance. Callers register a single InterFaceAdType
 * listener, then ask for a reward or full-screen video or preload a placement. Every request
 * builds a new AdWorker on the UI thread and keeps it in a list until destroyAll destroys all of
 * them. For videos, the worker's listener passes each SDK event on to the registered listener and
 * shows the ad as soon as it loads. It also tags the close event with the kind of video.
 */
package com.sytemex.player.manager;

import android.app.Activity;

import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.sytemex.player.InterFaceAdType;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏的广告入口：激励视频、全屏视频与预加载，结果回调给注册的 InterFaceAdType
 */
public class AdManager {

    /**
     * onAdClosed 的来源：激励视频
     */
    private static final String CLOSE_REWARD_VIDEO = "1";
    /**
     * onAdClosed 的来源：全屏视频
     */
    private static final String CLOSE_FULL_VIDEO = "2";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AdManager sInstance = new AdManager();

    /**
     * There is one slot, and a later registerAdCallBack replaces the earlier listener. The relays
     * read the field when each event arrives, so a listener registered after a request still gets
     * that request's later events. A null slot leaves events unreported.
     */
    private InterFaceAdType mInterFaceAdType;
    /**
     * Only touched inside runnables passed to ThreadUtils.runInUIThread. Workers stay here until
     * destroyAll.
     */
    private final List<AdWorker> mAdWorkers = new ArrayList<>();

    public static AdManager getInstance() {
        return sInstance;
    }

    public void registerAdCallBack(InterFaceAdType interFaceAdType) {
        mInterFaceAdType = interFaceAdType;
    }

    public InterFaceAdType getInterFaceAdType() {
        return mInterFaceAdType;
    }

    /**
     * 预加载广告位到缓存池
     */
    public void cacheAd(Activity activity, String adId) {
        ThreadUtils.runInUIThread(() -> {
            AdWorker adWorker = new AdWorker(activity, new SceneAdRequest(adId), new AdWorkerParams());
            mAdWorkers.add(adWorker);
            // A preload sets no listener, so nothing reaches the registered callback and nothing
            // is shown.
            adWorker.loadPushCache();
        });
    }

    /**
     * 加载并展示激励视频
     *
     * @param type 展示位置，0 为默认
     */
    public void showRewardVideoAd(String adId, int type, Activity activity) {
        loadAndShow(adId, activity, CLOSE_REWARD_VIDEO);
    }

    /**
     * 加载并展示全屏视频
     */
    public void showFullVideoAd(String adId, Activity activity) {
        loadAndShow(adId, activity, CLOSE_FULL_VIDEO);
    }

    /**
     * Shared by both video kinds. The listener captures closeSource ("1" for reward, "2" for full
     * screen), so onAdClosed can tell the game which video ended.
     */
    private void loadAndShow(String adId, Activity activity, String closeSource) {
        ThreadUtils.runInUIThread(() -> {
            if (mInterFaceAdType != null) {
                mInterFaceAdType.onStartLoad();
            }
            AdWorker adWorker = new AdWorker(activity, new SceneAdRequest(adId), new AdWorkerParams());
            mAdWorkers.add(adWorker);
            adWorker.setAdListener(new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterFaceAdType != null) {
                        mInterFaceAdType.onAdLoaded();
                    }
                    // Showing starts straight from the load callback, so each request ends in a
                    // show without another call from the game.
                    adWorker.show(activity);
                }

                @Override
                public void onAdFailed(String msg) {
                    if (mInterFaceAdType != null) {
                        mInterFaceAdType.onAdFailed();
                    }
                }

                @Override
                public void onAdShowed() {
                    if (mInterFaceAdType == null) {
                        return;
                    }
                    mInterFaceAdType.onAdShowed();
                    // After onAdShowed, a reward video also triggers showImpelAd and a full-screen
                    // video triggers showSplashad.
                    if (CLOSE_REWARD_VIDEO.equals(closeSource)) {
                        mInterFaceAdType.showImpelAd();
                    } else {
                        mInterFaceAdType.showSplashad();
                    }
                }

                @Override
                public void onAdShowFailed() {
                    if (mInterFaceAdType != null) {
                        mInterFaceAdType.onAdShowFailed();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (mInterFaceAdType != null) {
                        mInterFaceAdType.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    if (mInterFaceAdType != null) {
                        mInterFaceAdType.onAdClosed(closeSource);
                    }
                }
            });
            // Loading starts only after the listener is attached, so all its results pass through
            // the relays above.
            adWorker.load();
        });
    }

    /**
     * 释放所有广告
     */
    public void destroyAll() {
        ThreadUtils.runInUIThread(() -> {
            for (AdWorker adWorker : mAdWorkers) {
                adWorker.destroy();
            }
            // Clearing after the loop leaves an empty list for the next request.
            mAdWorkers.clear();
        });
    }
}
