/*
 * Loader for GDT express reward video. loadAfterInitC2SOrS2S creates the ad with a listener that
 * maps each SDK callback onto the base loader's lifecycle. A successful load records the ad's eCPM
 * and then reports loaded, while an error records the failure and hands over to the next source.
 * doShow reports a bidding win before showing, and a bidding loss is passed to the ad object only
 * if one exists.
 */
package com.obraren.sceneadsdk.gdtcore.adloaders;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;

/**
 * 广点通 广告类型 15：模板激励视频
 */
public class GdtLoader15 extends BaseGdtLoader {

    private ExpressRewardVideoAD mExpressRewardVideoAD;

    public GdtLoader15(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                       IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
    }

    @Override
    protected void loadAfterInitC2SOrS2S() {
        mExpressRewardVideoAD = createExpressRewardVideoAD(context, positionId, new ExpressRewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                // The field is read inside the callback; it is assigned before loadAD below, so it
                // is already set by the time loading can finish.
                setGDTCurADSourceEcpmPrice(mExpressRewardVideoAD.getECPM(), String.valueOf(thirdEcpm));
                // Qualified because this anonymous listener has its own onAdLoaded; an unqualified
                // call would invoke the listener method itself and recurse.
                GdtLoader15.this.onAdLoaded();
            }

            @Override
            public void onError(int code, String message) {
                // The failure is recorded as code and message joined by a dash, for example 100
                // and "timeout" give "100-timeout".
                loadFailStat(code + "-" + message);
                loadNext();
            }

            @Override
            public void onShow() {
                onAdShowed();
            }

            @Override
            public void onClick() {
                onAdClicked();
            }

            @Override
            public void onVideoComplete() {
                onVideoFinish();
            }

            @Override
            public void onClose() {
                onAdClosed();
            }
        });
        mExpressRewardVideoAD.loadAD();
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
        mExpressRewardVideoAD.showAD(activity);
    }

    @Override
    protected void gdtBiddingECPMLoss(String winnerSeatId, int ecpm) {
        if (mExpressRewardVideoAD != null) {
            mExpressRewardVideoAD.sendLossNotification(ecpm, NotifyServerBiddingLossReason.LOW_PRICE, winnerSeatId);
        }
    }
}
