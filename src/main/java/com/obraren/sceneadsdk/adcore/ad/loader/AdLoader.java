/*
 * Loads and shows one code position on one ad platform. load starts a 30-second main-thread
 * timeout, initializes the source if needed and calls the subclass's loadAfterInit. The subclass
 * then reports through onAdLoaded or loadNext. Whichever of those or the timeout comes first is
 * the only result, and it goes to the parent stratify group. Loaders in a layer are linked through
 * nextLoader and preLoader, which are set from outside. getSucceedLoader and destroy walk that
 * chain forward. toEntity can rebind a filled loader to a new worker and listener before show.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigCenter;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.statistics.bean.StatisticsAdBean;
import com.obraren.sceneadsdk.adcore.ad.view.style.IInteractionAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.services.SdkConfigService;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.net.AdStatisticController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个代码位的加载与展示。分层组把同层的 AdLoader 串成双向链表；加载结果经
 * parentOnAdLoaded / parentOnAdFailed 交给所属分组，展示回调交给监听并上报统计。
 */
public abstract class AdLoader {

    /**
     * 平台一直无结果时，按失败处理的时间
     */
    private static final long LOAD_TIME_OUT = 30_000;

    protected String AD_LOG_TAG;
    protected Context context;
    protected final AdSource source;
    protected final PositionConfigBean.PositionConfigItem positionConfigItem;
    protected IAdListener adListener;
    protected AdWorkerParams params;
    /**
     * 广告平台的代码位 id
     */
    protected final String positionId;
    /**
     * SDK 的广告位 id
     */
    protected final String sceneAdId;
    /**
     * 5：服务端竞价
     */
    protected final int property;
    protected final StatisticsAdBean mStatisticsAdBean;
    /**
     * 加载超时，之后的结果不再处理
     */
    protected boolean isTimeOut;
    /**
     * 服务端竞价在填充前已失败，不再真正加载
     */
    protected boolean biddingS2SFailed;

    /**
     * Set once by onAdLoaded or loadNext, including the timeout's call to loadNext. After that
     * both methods return at once, so a late fill or a second failure is ignored.
     */
    protected boolean mHasLoadResult;
    protected boolean loadSucceed;
    /**
     * 实时价格（元），null 表示没有
     */
    protected Double curADSourceEcpmPrice;
    /**
     * 配置的价格（元）
     */
    protected Double thirdEcpm;

    protected AdWorker targetWorker;
    /**
     * The chain links are plain fields set by the owning group; nothing here keeps nextLoader and
     * preLoader consistent with each other.
     */
    private AdLoader nextLoader;
    private AdLoader preLoader;
    private AbstractAdLoaderStratifyGroup parentAdLoaderStratifyGroup;
    private int index;
    private boolean parentHasProcess;
    private boolean isCache;
    private boolean isHighEcpmPoolCache;
    /**
     * Set at the start of show, before doShow, so it is true even when showing throws.
     */
    private boolean hasTransferShow;
    /**
     * When this is null, show and click statistics are skipped and the video report uses id 0.
     */
    private SceneAdRequest sceneAdRequest;
    private long requestConfigTimeCost;
    private String sessionId;
    private int cacheExpireTime;
    /**
     * Main-looper handler, so the timeout runnable runs on the main thread whatever thread load
     * was called from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Example: with no platform answer within 30 seconds, this sets isTimeOut, reports a load
     * failure with the 504 prefix, and loadNext marks the result. A fill arriving later is then
     * dropped by onAdLoaded's guard. The mHasLoadResult check makes this runnable do nothing if a
     * result arrived just before it fired.
     */
    private final Runnable mTimeOutRunnable = () -> {
        if (!mHasLoadResult) {
            isTimeOut = true;
            loadFailStat("504-加载超时");
            loadNext();
        }
    };

    /**
     * adId, property and thirdEcpm are copied from the config item here, while getWeightL and
     * getPriorityS read the item on each call.
     */
    public AdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                    IAdListener adListener, AdWorkerParams adWorkerParams, String adPositionId) {
        this.context = context;
        this.source = adSource;
        this.positionConfigItem = positionConfigItem;
        this.adListener = adListener;
        this.params = adWorkerParams;
        this.sceneAdId = adPositionId;
        this.positionId = positionConfigItem.getAdId();
        this.property = positionConfigItem.getProperty();
        this.thirdEcpm = positionConfigItem.getThirdEcpm();
        this.AD_LOG_TAG = "xmscenesdk_AdLoader_" + adPositionId;
        this.mStatisticsAdBean = new StatisticsAdBean(adPositionId, adSource.getSourceType(), positionId,
                positionConfigItem.getAdType());
    }

    /**
     * 开始加载，广告源未初始化时先初始化
     */
    public void load() {
        // The timer starts before source init, so a slow init counts toward the 30 seconds.
        mHandler.postDelayed(mTimeOutRunnable, LOAD_TIME_OUT);
        try {
            if (!source.isReady()) {
                source.init(SceneAdSdk.getApplication(), SceneAdSdk.getParams());
            }
            loadAfterInit();
        } catch (Exception e) {
            LogUtils.loge(AD_LOG_TAG, e);
            // An exception from init or loadAfterInit is reported with a 500 prefix plus its
            // message. The loader then fails over to the group at once instead of waiting for the
            // timeout.
            loadFailStat("500-" + e.getMessage());
            loadNext();
        }
    }

    /**
     * A subclass must end in onAdLoaded or loadNext; if it calls neither, the timeout reports a
     * failure after 30 seconds.
     */
    protected abstract void loadAfterInit();

    /**
     * 平台填充成功
     */
    protected void onAdLoaded() {
        if (mHasLoadResult) {
            return;
        }
        mHasLoadResult = true;
        loadSucceed = true;
        mHandler.removeCallbacks(mTimeOutRunnable);
        // Runs before the group is notified, so a subclass's advertiser event is recorded before
        // any group handling.
        setAdvertisersEvent();
        if (parentAdLoaderStratifyGroup != null) {
            parentAdLoaderStratifyGroup.parentOnAdLoaded(this);
        }
    }

    /**
     * 本代码位加载失败，交给分组继续（加载其他代码位或下一层）
     */
    protected void loadNext() {
        if (mHasLoadResult) {
            return;
        }
        mHasLoadResult = true;
        loadSucceed = false;
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (parentAdLoaderStratifyGroup != null) {
            parentAdLoaderStratifyGroup.parentOnAdFailed(this);
        }
    }

    /**
     * 从本 AdLoader 起沿链表第一个加载成功的
     */
    public AdLoader getSucceedLoader() {
        // Walks forward only. Example: in A -> B -> C, where A failed, B has no result and C
        // filled, both A.getSucceedLoader() and C.getSucceedLoader() return C. When no loader has
        // filled, the result is null.
        AdLoader loader = this;
        while (loader != null) {
            if (loader.mHasLoadResult && loader.loadSucceed) {
                return loader;
            }
            loader = loader.nextLoader;
        }
        return null;
    }

    /**
     * 绑定到当前的 AdWorker 与监听（缓存的广告换了请求方）
     */
    public AdLoader toEntity(Context context, AdWorker worker, AdWorkerParams params, IAdListener listener) {
        // Mutates and returns this same loader; the group link, timer and chain are left as they
        // are.
        this.context = context;
        this.targetWorker = worker;
        this.params = params;
        this.adListener = listener;
        return this;
    }

    public void show(Activity activity, int type) {
        // Errors from doShow are not rethrown. They are reported as a show failure with a 500
        // prefix, and the listener receives onAdShowFailed.
        hasTransferShow = true;
        try {
            doShow(activity, type);
        } catch (Exception e) {
            LogUtils.loge(AD_LOG_TAG, e);
            showFailStat("500-" + e.getMessage());
            if (adListener != null) {
                adListener.onAdShowFailed();
            }
        }
    }

    protected abstract void doShow(Activity activity, int type);

    protected void onAdShowed() {
        // The order is: global show counter, then the per-key show count when the config item asks
        // for it, then statistics when a request is attached, and the listener last.
        SdkConfigService.recordAdShow();
        if (positionConfigItem.isNeedRecordShowCount()) {
            AdConfigCenter.getInstance().recordShowCount(positionConfigItem.getRecordShowCountKey());
        }
        if (sceneAdRequest != null) {
            AdStatisticController.getInstance(context).adShowed(sceneAdRequest, source.getSourceType(), positionId,
                    positionConfigItem.getAdType(), statisticsExtraParam());
        }
        if (adListener != null) {
            adListener.onAdShowed();
        }
    }

    protected void onAdClicked() {
        SdkConfigService.recordAdClick();
        if (sceneAdRequest != null) {
            AdStatisticController.getInstance(context).adClicked(sceneAdRequest, source.getSourceType(), positionId,
                    positionConfigItem.getAdType(), statisticsExtraParam());
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    /**
     * 视频播放完成
     */
    protected void onVideoFinish() {
        AdStatisticController.getInstance(context).adVideo(sceneAdRequest != null ? sceneAdRequest.getSceneAdIdInt() : 0,
                source.getSourceType(), positionId, positionConfigItem.getAdType(), statisticsExtraParam());
    }

    protected void onAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    private Map<String, Object> statisticsExtraParam() {
        // A new map is built on each call, so ecpm and session id reflect the values at report
        // time; session_id may be null.
        Map<String, Object> extra = new HashMap<>();
        extra.put("ad_position", sceneAdId);
        extra.put("ad_source_type", getAdSourceType().name());
        extra.put("session_id", sessionId);
        extra.put("ecpm", getEcpm());
        extra.put("config_time_cost", requestConfigTimeCost);
        return extra;
    }

    public void showFailStat(String msg) {
        // Same report as loadFailStat except for the first argument, 2 here and 1 there, which
        // separates show failures from load failures.
        AdStatisticController.getInstance(context).adErrorStat(2, source.getSourceType(), sceneAdId, positionId, msg);
    }

    public void loadFailStat(String msg) {
        AdStatisticController.getInstance(context).adErrorStat(1, source.getSourceType(), sceneAdId, positionId, msg);
    }

    /**
     * 竞价胜出
     *
     * @param lossLoader 价格仅次于自己的对手，可能为 null
     */
    protected void biddingECPMWin(AdLoader lossLoader) {
        LogUtils.logd(AD_LOG_TAG, "竞价胜出 " + positionId + "，ecpm：" + getEcpm());
    }

    /**
     * 竞价失败
     */
    protected void biddingECPMLoss(AdLoader winLoader) {
        // winLoader is dereferenced, so callers must pass a non-null winner.
        LogUtils.logd(AD_LOG_TAG, "竞价失败 " + positionId + "，胜出：" + winLoader.getPositionId());
    }

    /**
     * 另一组已有的价格，动态出价的 AdLoader 据此提前判断胜负
     */
    public void compareGroupAdLoaderEcpm(AdLoader adLoader) {
    }

    /**
     * 断开与所属分组和监听的联系，已填充的广告保留（可放入缓存池）
     */
    public void disconnect() {
        // Only the timer and listener are cleared here. A loader still waiting for a result will
        // not report a timeout. Later callbacks skip the listener through their null checks.
        mHandler.removeCallbacks(mTimeOutRunnable);
        adListener = null;
    }

    /**
     * 销毁本 AdLoader 及链表后面的所有 AdLoader
     */
    public void destroy() {
        // nextLoader is read before this loader is torn down. Recursion goes forward only, one
        // stack frame per remaining loader, and loaders reached only through preLoader are
        // untouched.
        AdLoader next = nextLoader;
        disconnect();
        doDestroy();
        if (next != null) {
            next.destroy();
        }
    }

    /**
     * 释放平台广告
     */
    protected void doDestroy() {
    }

    /**
     * 原生广告素材，非原生广告为 null
     */
    public NativeAd getNativeADData() {
        return null;
    }

    protected AdSourceType getAdSourceType() {
        return AdSourceTypeOldDataManagement.findAdSourceTypeByAdSource(this);
    }

    /**
     * Returns the render unchanged; a subclass can override either overload to return a wrapping
     * render.
     */
    protected INativeAdRender wrapperRender(INativeAdRender innerRender) {
        return innerRender;
    }

    protected IInteractionAdRender wrapperRender(IInteractionAdRender innerRender) {
        return innerRender;
    }

    /**
     * 从平台广告对象取广告主信息（corporation_name、desc、txt、ext），取不到为 null
     */
    protected Object getAdvertisersInformation() {
        return null;
    }

    /**
     * 把广告主信息记入统计
     */
    protected void setAdvertisersEvent() {
    }

    /**
     * 服务端激励校验的用户 id
     */
    protected String makeRewardCallbackUserid() {
        return NetSeverUtils.getAndroidId(context);
    }

    /**
     * 服务端激励校验的附加数据
     */
    protected String makeRewardCallbackExtraData() {
        // Produces {"prdid":...,"adPosition":...,"sessionId":...}. org.json removes a key whose
        // value is null, so an unset session id leaves sessionId out. If a put throws, the keys
        // already added are kept.
        JSONObject extra = new JSONObject();
        try {
            extra.put("prdid", SceneAdSdk.getPrdid()).put("adPosition", sceneAdId).put("sessionId", sessionId);
        } catch (JSONException ignored) {
        }
        return extra.toString();
    }

    public void setCurADSourceEcpmPrice(Double price) {
        curADSourceEcpmPrice = price;
    }

    /**
     * 比价用的价格：优先实时价格，没有时用配置价格
     */
    public double getEcpm() {
        // Example: a real-time price of 12.5 gives 12.5 even when thirdEcpm is 8.0. With no
        // real-time price, thirdEcpm 8.0 gives 8.0. With neither price, the result is 0.
        if (curADSourceEcpmPrice != null) {
            return curADSourceEcpmPrice;
        }
        return thirdEcpm != null ? thirdEcpm : 0;
    }

    /**
     * 服务端竞价（property 5）用实时价格，其他用配置价格（未配置时用实时价格）
     */
    public double getEcpmByProperty() {
        // Example: property 5 with thirdEcpm 10 and no real-time price gives 0. Property 1 with
        // thirdEcpm 10 and real-time 15 gives 10. Property 1 with no thirdEcpm and real-time 15
        // gives 15.
        Double price = property == 5 || thirdEcpm == null ? curADSourceEcpmPrice : thirdEcpm;
        return price != null ? price : 0;
    }

    /**
     * Overridable capability flags. The base defaults are no price calculation, caching on, and
     * preloading following caching.
     */
    public boolean isSupportCalculateECPM() {
        return false;
    }

    public boolean isSupportCache() {
        return true;
    }

    public boolean isSupportPreLoad() {
        return isSupportCache();
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isHighEcpmPoolCache() {
        return isHighEcpmPoolCache;
    }

    /**
     * 本 SDK 不发起共享虚拟位请求
     */
    public boolean isVADPosIdRequest() {
        return false;
    }

    public boolean isHasTransferShow() {
        return hasTransferShow;
    }

    /**
     * 从缓存池取出时标记
     */
    public void markCache(boolean highEcpmPool) {
        // Called with true for the high-ecpm pool. Once set, isCache is never cleared by this
        // class.
        isCache = true;
        isHighEcpmPoolCache = highEcpmPool;
    }

    public AdLoader getNextLoader() {
        return nextLoader;
    }

    public void setNextLoader(AdLoader nextLoader) {
        // Plain setter, so the caller must link both directions; getSucceedLoader and destroy
        // follow nextLoader only.
        this.nextLoader = nextLoader;
    }

    public AdLoader getPreLoader() {
        return preLoader;
    }

    public void setPreLoader(AdLoader preLoader) {
        this.preLoader = preLoader;
    }

    public AbstractAdLoaderStratifyGroup getParentAdLoaderStratifyGroup() {
        return parentAdLoaderStratifyGroup;
    }

    public void setParentAdLoaderStratifyGroup(AbstractAdLoaderStratifyGroup group) {
        // This group receives parentOnAdLoaded and parentOnAdFailed; while it is null, load
        // results stay on this loader only.
        this.parentAdLoaderStratifyGroup = group;
    }

    public int getIndex() {
        return index;
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    public void markParentHasProcess() {
        parentHasProcess = true;
    }

    public boolean isParentHasProcess() {
        return parentHasProcess;
    }

    public int getWeightL() {
        return positionConfigItem.getWeightL();
    }

    public int getPriorityS() {
        return positionConfigItem.getPriorityS();
    }

    public String getPositionId() {
        return positionId;
    }

    public AdSource getSource() {
        return source;
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return mStatisticsAdBean;
    }

    public void setSceneAdRequest(SceneAdRequest sceneAdRequest) {
        this.sceneAdRequest = sceneAdRequest;
    }

    public void setRequestConfigTimeCost(long requestConfigTimeCost) {
        this.requestConfigTimeCost = requestConfigTimeCost;
    }

    public void setTargetWorker(AdWorker targetWorker) {
        this.targetWorker = targetWorker;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getCacheExpireTime() {
        return cacheExpireTime;
    }

    public void setCacheExpireTime(int cacheExpireTime) {
        this.cacheExpireTime = cacheExpireTime;
    }
}
