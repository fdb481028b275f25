/*
 * Loader for GDT reward video, created with s2sToken. The listener turns SDK events into base
 * loader calls: a load records the ad's eCPM and reports loaded, and an error records code and
 * message and then moves to the next source. Show, click, video end and close pass straight
 * through. Before showing, a won bid is reported to GDT; a lost bid is sent only once the ad has
 * been created.
 */
package com.obraren.sceneadsdk.gdtcore.adloaders;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

/**
 * 广点通 广告类型 6：激励视频；服务端竞价时带着 s2s token 加载
 */
public class GdtLoader6 extends BaseGdtLoader {

    private RewardVideoAD mRewardVideoAD;

    public GdtLoader6(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                      IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }

    @Override
    protected void loadAfterInitC2SOrS2S() {
        mRewardVideoAD = createRewardVideoAD(context, positionId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                setGDTCurADSourceEcpmPrice(mRewardVideoAD.getECPM(), String.valueOf(thirdEcpm));
                // Unqualified works here because this listener's load callback is named onADLoad,
                // so onAdLoaded resolves to the loader's method.
                onAdLoaded();
            }

            @Override
            public void onError(int code, String message) {
                loadFailStat(code + "-" + message);
                loadNext();
            }

            @Override
            public void onADShow() {
                onAdShowed();
            }

            @Override
            public void onADClick() {
                onAdClicked();
            }

            @Override
            public void onVideoComplete() {
                onVideoFinish();
            }

            @Override
            public void onADClose() {
                onAdClosed();
            }
        }, s2sToken);
        mRewardVideoAD.loadAD();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void doShow(Activity activity, int type) {
        if (isBiddingSuccess) {
            //竞价胜出，展示前回传竞胜价
            biddingWinNotifyGdtServer(lossAdLoaderEcpmFen);
        }
        mRewardVideoAD.showAD(activity);
    }

    @Override
    protected void gdtBiddingECPMLoss(String winnerSeatId, int ecpm) {
        // Null when a loss notice arrives before loadAfterInitC2SOrS2S has created the ad; in that
        // case no notice is sent.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.sendLossNotification(ecpm, NotifyServerBiddingLossReason.LOW_PRICE, winnerSeatId);
        }
    }
}
