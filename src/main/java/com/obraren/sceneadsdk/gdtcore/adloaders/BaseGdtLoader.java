/*
 * Shared base for loaders that fetch ads through the GDT SDK: it chooses between server-to-server
 * (S2S) bidding and a plain client-side load, then hands the actual fetch to the subclass's
 * loadAfterInitC2SOrS2S. When property is 5 and the bidding mode is 1, loadAfterInit first asks
 * the bidding server for a token and price. It stores them with the win and loss notify URLs,
 * checks that price against any loader given to compareGroupAdLoaderEcpm, and only then loads. All
 * other cases go straight to the subclass load. After the auction, the win and loss hooks turn the
 * rival's price into whole yuan expressed in fen, and the notify methods put those numbers into
 * the URLs and send them with a GET.
 */
package com.obraren.sceneadsdk.gdtcore.adloaders;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.GDTInteractionRenderWrapper;
import com.obraren.sceneadsdk.adcore.ad.data.result.GDTRenderWrapper;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdSourceTypeOldDataManagement;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigCenter;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.view.style.IInteractionAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.net.GETNetRequest;
import com.obraren.sceneadsdk.base.net.ICommonRequestListener;
import com.obraren.sceneadsdk.base.utils.device.Md5Utils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.bidding.S2SNetController;
import com.obraren.sceneadsdk.bidding.entry.S2SResultResponse;
import com.obraren.sceneadsdk.gdtcore.GDTSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseGdtLoader extends AdLoader {
    /**
     * Read once when the instance is created, so a config change during a load does not switch
     * paths; 1 selects the S2S path whenever property is 5.
     */
    protected final int gdtBiddingMode = AdConfigCenter.getInstance().getGDTBiddingMode();
    protected String s2sToken;
    protected Double s2sEcpm;
    protected String winNotifyUrl;
    protected String lossNotifyUrl;
    protected Activity loadActivity;
    protected boolean isBiddingSuccess;
    /**
     * Despite the name, holds this loader's own adjusted winning price in fen, computed from the
     * loser's price in biddingECPMWin.
     */
    protected int lossAdLoaderEcpmFen;
    /**
     * Rival loader from the other group; it is remembered so the comparison can be repeated once
     * the S2S price arrives later.
     */
    private AdLoader compareGroupAdLoader;
    /**
     * Macros in the notify URLs, replaced in place by the notify methods.
     */
    private static final String AUCTION_PRICE = "${AUCTION_PRICE}";
    private static final String AUCTION_SEAT_ID = "${AUCTION_SEAT_ID}";
    private static final String AUCTION_LOSS = "${AUCTION_LOSS}";

    public BaseGdtLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                         IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, adPositionId);
        // The context may not be an Activity, so the current top Activity is used instead; it can
        // still end up null, which turns off caching.
        this.loadActivity = ActivityUtils.getActivityByContext(context);
        if(loadActivity == null) {
            loadActivity = ActivityUtils.getTopActivity();
        }
    }

    @Override
    protected void loadAfterInit() {
        if (property == 5) {
            if(gdtBiddingMode == 1) {
                //从广点通获取buyerId
                String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId();

                // The buyer id is sent with the app id and position id, so the server can return a
                // token, a bid in fen and the win and loss URLs.
                S2SNetController.getInstance().requestS2SBiddingToken(getAppId(), positionId, buyerId, new ICommonRequestListener<S2SResultResponse>() {
                    @Override
                    public void onSuccess(S2SResultResponse response) {
                        // Handled on the UI thread so the timeout check and the subclass load run
                        // on the same thread as the rest of the loader.
                        ThreadUtils.runInUIThread(() -> {
                            // If the load has already timed out, the late answer is dropped
                            // without loading or reporting anything.
                            if (isTimeOut) {
                                //加载超时了，终止加载
                                return;
                            }
                            String token = response.s2sToken;
                            List<S2SResultResponse.Seatbid> seatbid = response.seatbid;
                            if (seatbid == null || seatbid.isEmpty()) {
                                //数据异常
                                dealFail(response.nbr, "s2s获取价格失败");
                                return;
                            }
                            //只取第一个出价
                            List<S2SResultResponse.Seatbid.Bid> bidList = seatbid.get(0).bid;
                            if (bidList == null || bidList.isEmpty()) {
                                dealFail(response.nbr, "s2s获取价格失败");
                                return;
                            }
                            S2SResultResponse.Seatbid.Bid bid = bidList.get(0);
                            if (bid.price == null) {
                                dealFail(response.nbr, "s2s获取价格失败");
                                return;
                            }
                            // Stays null if the price string is not numeric; the load still goes
                            // ahead, but setGDTCurADSourceEcpmPrice and the group comparison then
                            // skip the S2S price.
                            Double ecpm = null;
                            try {
                                //由分转元
                                ecpm = Double.parseDouble(bid.price) / 100;
                            } catch (Exception e) {
                            }
                            // Worked example: a bid price of "250" fen gives 2.5 yuan, which is
                            // then used as this position's ecpm.
                            loadAfterInitS2S(token, ecpm, bid.nurl, bid.lurl);
                        });
                    }

                    @Override
                    public void onFail(String error) {
                        // A transport failure has no server reason code, so 504 is used as the
                        // code in the failure stat.
                        dealFail(String.valueOf(504), error);
                    }

                    private void dealFail(String code, String msg) {
                        ThreadUtils.runInUIThread(() -> {
                            if (isTimeOut) {
                                //加载超时了，终止加载
                                return;
                            }
                            //s2s请求失败
                            loadNext();
                            loadFailStat(code + "-s2s请求失败，" + msg);
                            //s2s请求服务器失败，告知广点通实时竞价失败
                            biddingLossNotifyGdtServer("", 0, NotifyServerBiddingLossReason.NO_RETURN_PACKAGE);
                        });
                    }
                });
            }else {
                loadAfterInitC2S();
            }
        }else {
            loadAfterInitC2S();
        }
    }

    /**
     * Picks the price source by path: the S2S price on the bidding path, the SDK's fen price
     * divided by 100 for client bidding, or the configured string otherwise. For example, 1234 fen
     * becomes 12.34 yuan. A fen value of -1 or an unparsable string leaves the current price
     * unchanged.
     */
    protected void setGDTCurADSourceEcpmPrice(int gdtEcpmFen, String beanEcpmPrice) {
        if (property == 5) {
            if(gdtBiddingMode == 1) {
                if (s2sEcpm != null) {
                    setCurADSourceEcpmPrice(s2sEcpm);
                }
            }else {
                if (gdtEcpmFen != -1) {
                    setCurADSourceEcpmPrice(gdtEcpmFen / 100.0);
                }
            }
        }else {
            //非服务端竞价
            try {
                setCurADSourceEcpmPrice(Double.valueOf(beanEcpmPrice));
            } catch (Exception e) {
                //异常拦截
            }
        }
    }

    /**
     * 与当前Adloader意义相同，当该实现产生动态价格时，通过compareGroupAdLoaderEcpm传入另一个组的AdLoader
     */
    @Override
    public void compareGroupAdLoaderEcpm(AdLoader adLoader) {
        // Comparing a loader with itself would always tie and so report a loss.
        if (this == adLoader) {
            //不能是同一个adloader
            return;
        }
        if (property == 5) {
            //只针对服务端广点通s2s做处理
            if (gdtBiddingMode == 1) {
                // Kept for loadAfterInitS2S, which compares again once the S2S price exists.
                compareGroupAdLoader = adLoader;
                // Before the S2S price is known, only the rival is stored; loadAfterInitS2S calls
                // this method again once the price is set.
                if (s2sEcpm != null) {
                    // A tie counts as a loss.
                    if (compareGroupAdLoader.getEcpmByProperty() >= s2sEcpm) {
                        //已经拿到了和另一个组做比价的AdLoader，并且ecpm比对方低，表示比价失败
                        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "-S2S加载模式，代码位：" + positionId
                                + " 还未真正加载，但ecpm比不过：" + adLoader.getEcpmByProperty()
                                + "，比不过代码位平台：" + adLoader.getSource().getSourceType()
                                + "，二价的代码位：" + adLoader.getPositionId() + "，直接返回竞价失败");
                        //调用竞价失败
                        biddingECPMLoss(adLoader);
                        //加载下一个
                        loadNext();
                        //直接返回竞价失败
                        loadFailStat("505-S2S未填充前竞价失败");
                        // This flag stops loadAfterInitS2S from starting the real load after a
                        // loss has already been reported.
                        biddingS2SFailed = true;
                    }
                }
            }
        }
    }

    /**
     * The order matters: the price must be stored before the stored rival is compared again,
     * otherwise the comparison would see a null price and skip.
     */
    private void loadAfterInitS2S(String s2sToken, Double s2sEcpm, String win, String loss) {
        this.s2sToken = s2sToken;
        this.s2sEcpm = s2sEcpm;
        this.winNotifyUrl = win;
        this.lossNotifyUrl = loss;
        //首先将s2s获取的ecpm作为当前位置的ecpm
        setCurADSourceEcpmPrice(this.s2sEcpm);
        //尝试检查另一个组传入的AdLoader
        if (compareGroupAdLoader != null) {
            compareGroupAdLoaderEcpm(compareGroupAdLoader);
        }
        if (!biddingS2SFailed) {
            //如果没比价失败，就正常加载广告
            loadAfterInitC2SOrS2S();
        }
    }

    /**
     * Clears the S2S token and price so that subclasses on the client path never see a bid left
     * over from an earlier S2S load.
     */
    private void loadAfterInitC2S() {
        this.s2sToken = null;
        this.s2sEcpm = null;
        loadAfterInitC2SOrS2S();
    }

    /**
     * Subclass hook that does the real SDK request; s2sToken is non-null only when it is called
     * from the S2S path.
     */
    protected abstract void loadAfterInitC2SOrS2S();

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceTypeOldDataManagement.findAdSourceTypeByAdSource(this);
    }

    public String getAppId() {
        return ((GDTSource) getSource()).getAppId();
    }

    @Override
    public boolean isSupportCache() {
        // A loader created without any reachable Activity is not offered for caching.
        return loadActivity != null;
    }

    @Override
    protected INativeAdRender wrapperRender(INativeAdRender innerRender) {
        return new GDTRenderWrapper(innerRender);
    }

    @Override
    protected IInteractionAdRender wrapperRender(IInteractionAdRender innerRender) {
        return new GDTInteractionRenderWrapper(innerRender);
    }

    /**
     * An empty customData uses the three-argument constructor. Otherwise customData goes to the
     * five-argument constructor with true. In both cases the verification options carry the
     * generated user id and extra data, not this parameter.
     */
    protected RewardVideoAD createRewardVideoAD(Context mContext, String placeId, RewardVideoADListener rewardVideoADListener,
                                                String customData) {
        RewardVideoAD rewardVideoAD;
        if (TextUtils.isEmpty(customData)) {
            rewardVideoAD = new RewardVideoAD(mContext, placeId, rewardVideoADListener);
        } else {
            rewardVideoAD = new RewardVideoAD(mContext, placeId, rewardVideoADListener, true, customData);
        }
        rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build());
        return rewardVideoAD;
    }

    /**
     * Same server-side verification setup as createRewardVideoAD, for the express reward video
     * type.
     */
    protected ExpressRewardVideoAD createExpressRewardVideoAD(Context mContext, String placeId, ExpressRewardVideoAdListener rewardVideoADListener) {
        ExpressRewardVideoAD expressRewardVideoAd = new ExpressRewardVideoAD(mContext, placeId, rewardVideoADListener);
        expressRewardVideoAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build());
        return expressRewardVideoAd;
    }

    @Override
    protected void setAdvertisersEvent() {
        JSONObject jsonObject = null;
        try {
            // The cast and the JSON parsing below may throw; every Throwable is caught, so a
            // failure never stops the load.
            JSONObject advertisersInformation = (JSONObject) getAdvertisersInformation();
            if (advertisersInformation != null) {
                jsonObject = new JSONObject();
                jsonObject.put("developer_name", advertisersInformation.optString("corporation_name", null));
                jsonObject.put("desc", advertisersInformation.optString("desc", null));
                jsonObject.put("title", advertisersInformation.optString("txt", null));

                JSONObject ext = null;
                // A missing ext falls back to "{}", so package and app name become null instead of
                // causing an error.
                String extString = advertisersInformation.optString("ext", "{}");
                ext = new JSONObject(extString);
                jsonObject.put("package_name", ext.optString("pkg_name", null));
                jsonObject.put("app_name", ext.optString("appname", null));

            }
            if (jsonObject == null) {
                return;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.loge(null, "反射广点通，出现异常");
            return;
        } finally {
            if (jsonObject != null) {
                mStatisticsAdBean.setAdAppName(jsonObject.optString("app_name", null));
                mStatisticsAdBean.setAdAppDeveloperName(jsonObject.optString("developer_name", null));
                mStatisticsAdBean.setAdAppPackageName(jsonObject.optString("package_name", null));
                mStatisticsAdBean.setAdDesc(jsonObject.optString("desc", null));
                mStatisticsAdBean.setAdTitle(jsonObject.optString("title", null));
            }
        }
    }

    /**
     * 竞价成功
     */
    @Override
    protected void biddingECPMWin(AdLoader lossLoader) {
        // Worked example: the loser's price is 12.7 yuan and the win price in config is 0.5. The
        // sum is 13.2, truncated to 13, which gives 1300 fen. With no loser, 0 is used, so only
        // the config win price counts.
        super.biddingECPMWin(lossLoader);
        if (property == 5) {
            isBiddingSuccess = true;
            if (lossLoader == null) {
                //可能只有自己参与了竞价
                lossAdLoaderEcpmFen = calculateWinEcpmFenWhenWin(0);
            } else {
                lossAdLoaderEcpmFen = calculateWinEcpmFenWhenWin(lossLoader.getEcpmByProperty());
            }
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "调整过的ecpm：" + lossAdLoaderEcpmFen);
        }
    }

    /**
     * 竞价失败
     */
    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        super.biddingECPMLoss(winLoader);
        if (property == 5) {
            // winLoader is dereferenced here, so callers must pass a non-null winner. The winner's
            // source type, MD5-hashed, is used as the seat id for both the SDK hook and the server
            // notice.
            int winEcpmFen = calculateWinEcpmFenWhenLoss(winLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "调整过的ecpm：" + winEcpmFen);
            gdtBiddingECPMLoss(Md5Utils.MD5Encode(winLoader.getSource().getSourceType()), winEcpmFen);
            biddingLossNotifyGdtServer(Md5Utils.MD5Encode(winLoader.getSource().getSourceType()), winEcpmFen, NotifyServerBiddingLossReason.LOW_PRICE);
        }
    }

    protected abstract void gdtBiddingECPMLoss(String winnerSeatId, int ecpm);

    /**
     * 由于当前层ecpm小于竞胜ecpm，计算到当前层ecpm应该是多少
     *
     * @param winEcpm 竞胜ecpm
     */
    private int calculateWinEcpmFenWhenLoss(double winEcpm) {
        BigDecimal lossPrice = AdConfigCenter.getInstance().getLossPrice();
        BigDecimal lossEcpmYuanBigDecimal = BigDecimal.valueOf(winEcpm).add(lossPrice);
        lossEcpmYuanBigDecimal = lossEcpmYuanBigDecimal.setScale(0, RoundingMode.DOWN);

        //由元转分
        return lossEcpmYuanBigDecimal.multiply(BigDecimal.valueOf(100)).intValue();
    }

    /**
     * 当前层ecpm比失败价格高，计算当前层ecpm实际应该是多少
     *
     * @param lossEcpm 竞败ecpm
     */
    private int calculateWinEcpmFenWhenWin(double lossEcpm) {
        BigDecimal winPrice = AdConfigCenter.getInstance().getWinPrice();
        BigDecimal winEcpmYuanBigDecimalBefore = BigDecimal.valueOf(lossEcpm).add(winPrice);
        winEcpmYuanBigDecimalBefore = winEcpmYuanBigDecimalBefore.setScale(0, RoundingMode.DOWN);

        //由元转分
        return winEcpmYuanBigDecimalBefore.multiply(BigDecimal.valueOf(100)).intValue();
    }

    protected void biddingWinNotifyGdtServer(int price) {
        if (winNotifyUrl == null) {
            return;
        }
        // Notices go out only on the S2S path, where the server supplied the URLs.
        if (property == 5) {
            if(gdtBiddingMode != 1) {
                return;
            }
        }else {
            return;
        }
        // A price of 0 leaves the macro empty. The substituted URL is written back to the field,
        // so a later call finds no macro and sends the same URL again.
        winNotifyUrl = winNotifyUrl.replace(AUCTION_PRICE, price == 0 ? "" : String.valueOf(price));
        LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传：" + winNotifyUrl);
        // Fire-and-forget GET: the outcome is only logged and does not affect the load.
        GETNetRequest.requestBuilder(SceneAdSdk.getApplication()).Url(winNotifyUrl)
                .Success(result -> {
                    LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传成功");
                }).Fail(error -> {
            LogUtils.logd("GDT_" + sceneAdId, "竞价成功回传失败");
        }).build().request();
    }

    protected void biddingLossNotifyGdtServer(String winnerSeatId, int auction_price, int auction_loss) {
        if (lossNotifyUrl == null) {
            return;
        }
        if (property == 5) {
            if(gdtBiddingMode != 1) {
                return;
            }
        }else {
            return;
        }
        // All three macros are filled: price (empty when 0), winner seat id, and the reason code
        // from NotifyServerBiddingLossReason. The result also replaces the stored URL.
        lossNotifyUrl = lossNotifyUrl.replace(AUCTION_PRICE, auction_price == 0 ? "" : String.valueOf(auction_price))
                .replace(AUCTION_SEAT_ID, winnerSeatId)
                .replace(AUCTION_LOSS, String.valueOf(auction_loss));
        LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传：" + lossNotifyUrl);
        GETNetRequest.requestBuilder(SceneAdSdk.getApplication()).Url(lossNotifyUrl)
                .Success(result -> {
                    LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传成功");
                }).Fail(error -> {
            LogUtils.logd("GDT_" + sceneAdId, "竞价失败回传失败");
        }).build().request();
    }

    /**
     * Reason codes placed into the ${AUCTION_LOSS} macro of the loss URL; this class itself sends
     * LOW_PRICE and NO_RETURN_PACKAGE.
     */
    public interface NotifyServerBiddingLossReason {
        int OTHER = -1;
        int LOW_PRICE = 1;//低价
        int TIME_OUT = 2;//超时
        int NO_AD = 3;//无广告
        int NO_RETURN_PACKAGE = 4;//无返回包
        int GET_AD_OVER_EXPIRATION_TIME = 5; //通知超过曝光时间
    }


}
