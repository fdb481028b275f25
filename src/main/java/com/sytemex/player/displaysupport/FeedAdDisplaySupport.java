/*
 * Loads and places native feed ads keyed by a position string. loadAdView creates or reuses one
 * AdWorker per position, attaches a listener and starts the load. On success the listener inflates
 * the ad card into that worker's container, binds image, title and tag, and parks the card
 * off-screen. showAdView then moves the card to the given x and y and makes it visible, but only
 * once that position's load flag is true. hideAdView makes the card GONE, and destroy sets a flag
 * that every callback and UI runnable checks before clearing the views and workers. Events are
 * forwarded to the InterFaceAdType taken from AdManager, and a per-load JSON object records status
 * codes.
 */
package com.sytemex.player.displaysupport;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.sytemex.player.InterFaceAdType;
import com.sytemex.player.R;
import com.sytemex.player.manager.AdManager;
import com.sytemex.player.utils.GlideUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdDisplaySupport {

    private static final String TAG = "FeedAdDisplaySupport";
    /**
     * One worker per position, reused by later loads of the same position.
     */
    private HashMap<String, AdWorker> mAdWorkersForNative = new HashMap<>();
    /**
     * Set to false at the start of each load and to true in onAdLoaded; showAdView reads it to
     * refuse showing an ad that has not loaded.
     */
    private HashMap<String, Boolean> mAdLoadedForNative = new HashMap<>();

    private ViewGroup mAdsContainer;
    private Activity mContext;

    /**
     * Set only by destroy; listener callbacks and posted runnables return early once it is true.
     */
    private boolean isDestroyed;

    private InterFaceAdType callBack;

    private static FeedAdDisplaySupport sInstance;

    public FeedAdDisplaySupport(ViewGroup adTempLayout, Activity activity) {
        mAdsContainer = adTempLayout;
        mContext = activity;
        // The callback is read once here, so later changes in AdManager are not seen by this
        // instance.
        callBack = AdManager.getInstance().getInterFaceAdType();
    }

    public void loadAdView(JSONObject args) throws JSONException {

        if (args == null || mContext == null) {
            return;
        }

        // optString gives "" when "position" is missing, so such calls share one worker stored
        // under "".
        String position = args.optString("position");
        // optInt gives 0 when "width" is missing, and 0 is treated below as full width.
        int width = args.optInt("width");

        JSONObject result = new JSONObject();
        result.put("position", position);

        AdWorker adWorker = mAdWorkersForNative.get(position);
        // Resetting before the load means showAdView ignores this position until the new load
        // succeeds, even if an earlier load had finished.
        mAdLoadedForNative.put(position, false);
        if (adWorker == null) {
            FrameLayout bannerContainer = new FrameLayout(mContext);
            if (width > 0) {
                bannerContainer.setLeft(0);
                bannerContainer.setRight(width);
            }
            AdWorkerParams params = new AdWorkerParams();
            params.setBannerContainer(bannerContainer);
            adWorker = new AdWorker(mContext, new SceneAdRequest(position), params);
            mAdWorkersForNative.put(position, adWorker);
        }
        // The listener is replaced on every call, so a reused worker reports to the newest result
        // object and width.
        adWorker.setAdListener(new SimpleAdListener() {

            @Override
            public void onAdLoaded() {
                if (isDestroyed) {
                    return;
                }
                mAdLoadedForNative.put(position, true);
                try {
                    // Status codes written to result: 1 loaded, 2 failed, 3 clicked, 4 showed, 6
                    // closed, 9 size confirmed.
                    result.put("status", 1);//广告已加载
                } catch (JSONException e) {
                }
                LogUtils.logi(TAG, "onAdLoaded");

                if (callBack != null) {
                    callBack.onAdLoaded();
                }

                // Looked up again from the map rather than captured, so after destroy clears the
                // map no binding happens.
                AdWorker adWorker = mAdWorkersForNative.get(position);


                if (adWorker != null) {
                    AdWorkerParams workerParams = adWorker.getParams();
                    ViewGroup adTempLayout = mAdsContainer;
                    if (adTempLayout == null) {
                        return;
                    }

                    if (workerParams != null) {
                        ViewGroup bannerContainer = workerParams.getBannerContainer();
                        if (bannerContainer != null) {
                            // A reused container already has a parent, and adding it twice would
                            // throw IllegalStateException, so it is attached only the first time.
                            if (bannerContainer.getParent() == null) {
                                adTempLayout.addView(bannerContainer, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            // Clears the previous card so a reload does not stack a second
                            // inflated layout.
                            bannerContainer.removeAllViews();
                            // Non-null here because the container now has a parent; a width of 0
                            // from addView is replaced just below.
                            ViewGroup.LayoutParams adContainerLayoutParams = bannerContainer.getLayoutParams();
                            if (width > 0) {
                                adContainerLayoutParams.width = width;
                            } else {
                                //外部没给大小, 则设置满屏幕
                                adContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                            bannerContainer.setLayoutParams(adContainerLayoutParams);

                            LayoutInflater.from(mContext).inflate(R.layout.layout_ad_view, bannerContainer);
                            ImageView imageView = bannerContainer.findViewById(R.id.iv_ad_image);
                            TextView titleView = bannerContainer.findViewById(R.id.tv_ad_title);
                            ImageView logoView = bannerContainer.findViewById(R.id.iv_ad_tag);
                            ImageView closeView = bannerContainer.findViewById(R.id.iv_ad_close);
                            // The close button only hides the card; it does not call onAdClosed.
                            closeView.setOnClickListener(v -> {
                                if (bannerContainer != null) {
                                    bannerContainer.setVisibility(View.GONE);
                                }
                            });

                            // Binding happens only when there is at least one image URL; otherwise
                            // the layout stays inflated but empty.
                            if (adWorker.getNativeADData() != null
                                    && adWorker.getNativeADData().getImageUrlList() != null
                                    && adWorker.getNativeADData().getImageUrlList().size() > 0) {
                                // 此处只适用单图加载
                                // 如果是多图加载, 需要自己适配
                                String title = adWorker.getNativeADData().getDescription();
                                String imageUrl = adWorker.getNativeADData().getImageUrlList().get(0);
                                int logoIconRes = adWorker.getNativeADData().getAdTag();
                                GlideUtils.INSTANCE.loadImageCenterCrop(mContext, imageUrl, imageView, 0);
                                titleView.setText(TextUtils.isEmpty(title) ? "" : title);
                                // Only a positive value is used as a resource id, so 0 leaves the
                                // tag view as inflated.
                                if (logoIconRes > 0) {
                                    logoView.setImageResource(logoIconRes);
                                }
                                adWorker.getNativeADData().registerView(bannerContainer, bannerContainer);
                            }

                            // INVISIBLE, unlike GONE, still takes part in layout, so the height
                            // can be read in the posted runnable; the translation of screen width
                            // plus 100 px keeps it off-screen until showAdView moves it.
                            bannerContainer.setVisibility(View.INVISIBLE);
                            bannerContainer.animate().translationX(ScreenUtils.getScreenWidth() + 100).setDuration(0).start();

                            // 布局完成后记录广告位的宽高
                            bannerContainer.post(() -> {
                                // The posted runnable runs after the next layout pass, so
                                // getHeight returns the measured height; the width stored is the
                                // requested one, 0 when none was given.
                                try {
                                    result.put("status", 9);  // 广告位已确认(判断不再移动宽高)
                                    result.put("width", width);
                                    int height = bannerContainer.getHeight();
                                    result.put("height", height);
                                    LogUtils.logi(TAG, "信息流宽高确认了, 广告位： " + position + ", 宽：" + width + ", 高：" + height);
                                } catch (JSONException e) {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onAdFailed(String errorMsg) {
                if (isDestroyed) {
                    return;
                }
                try {
                    // Status 2 marks a failed load; the load flag stays false, so showAdView keeps
                    // ignoring this position.
                    result.put("status", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callBack != null) {
                    callBack.onAdFailed();
                }
                LogUtils.logi(TAG, "onAdFailed " + errorMsg);
            }

            @Override
            public void onAdClicked() {
                LogUtils.logi(TAG, "onAdClicked");
                try {
                    result.put("status", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onAdClicked();
                }
            }

            @Override
            public void onAdShowed() {
                try {
                    result.put("status", 4);//信息流已展现
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callBack != null) {
                    callBack.onAdShowed();
                }
                LogUtils.logi(TAG, "onAdShowed");
            }

            @Override
            public void onAdClosed() {
                try {
                    result.put("status", 6);//信息流已关闭
                } catch (JSONException e) {
                }
                if (callBack != null) {
                    // "3" tells the receiver the closed ad was a feed ad.
                    callBack.onAdClosed("3");//信息流关闭
                }
                LogUtils.logi(TAG, "onAdClosed");
            }
        });
        adWorker.load();
    }

    public void showAdView(JSONObject args) throws JSONException {
        if (args == null) {
            return;
        }

        int x = args.optInt("x");
        int y = args.optInt("y");
        String position = args.optString("position");
        AdWorker adWorker = mAdWorkersForNative.get(position);
        if (adWorker == null) {
            return;
        }
        // The flag exists whenever the worker does, because loadAdView writes the flag each time
        // it stores a worker.
        if (!mAdLoadedForNative.get(position)) {
            return;
        }

        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // 展示广告
                if (isDestroyed) {
                    return;
                }
                AdWorkerParams workerParams = adWorker.getParams();
                if (workerParams != null) {
                    ViewGroup bannerContainer = workerParams.getBannerContainer();
                    if (bannerContainer != null) {
                        // x() and y() set translation relative to the layout position, replacing
                        // the off-screen translation; a duration of 0 makes the move immediate.
                        bannerContainer.animate().setDuration(0).x(x).y(y).start();
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, false);

    }

    public void hideAdView(JSONObject args) throws JSONException {
        ThreadUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {

                if (isDestroyed) {
                    return;
                }
                if (mAdWorkersForNative == null) {
                    return;
                }
                String position = args.optString("position");
                AdWorker adWorker = mAdWorkersForNative.get(position);
                if (adWorker != null) {
                    AdWorkerParams workerParams = adWorker.getParams();
                    ViewGroup bannerContainer = workerParams.getBannerContainer();
                    if (bannerContainer != null) {
                        // GONE here can be undone by a later showAdView without reloading, as long
                        // as the load flag is still true.
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
            }
        }, false);
    }


    public void destroy() {
        // Set first so that pending listener callbacks and UI runnables return early.
        isDestroyed = true;
        if (mAdsContainer != null) {
            // Also removes every ad container that onAdLoaded attached.
            mAdsContainer.removeAllViews();
        }
        mAdsContainer = null;
        if (mAdWorkersForNative != null) {
            // After this, showAdView and hideAdView find no worker and do nothing, and a new
            // loadAdView still loads but its listener returns at the destroyed check.
            mAdWorkersForNative.clear();
        }
    }
}
