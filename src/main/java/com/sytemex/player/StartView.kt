/*
 * The ad counts as over on load failure, on show failure, on close, or immediately when store
 * review hides it. A loaded ad is shown at once inside this view, which is its container. Both
 * updatePermissionStatus and onAdDone end in tryFinish, so whichever condition arrives last
 * triggers the callback, and mFinished blocks any repeat.
 */
package com.sytemex.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.obraren.sceneadsdk.adcore.core.AdWorker
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest

/**
 * 启动页：展示开屏广告；开屏结束且权限处理完后回调一次 finishStartView
 */
class StartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface FinishStartViewCallback {
        fun finishStartView()
    }

    private var mCallback: FinishStartViewCallback? = null
    private var mAdWorker: AdWorker? = null
    private var mAdDone = false
    private var mPermissionDone = false
    private var mFinished = false

    /**
     * 开屏已结束、只等页面跳转；此时由页面自己结束启动页
     */
    val isNoPermissionToMainPage: Boolean
        get() = mAdDone && !mFinished

    /**
     * Must be set before both conditions are met; if tryFinish has already fired with no callback
     * set, none is called later.
     */
    fun setFinishStartViewCallback(callback: FinishStartViewCallback) {
        mCallback = callback
    }

    fun updatePermissionStatus(done: Boolean) {
        mPermissionDone = done
        tryFinish()
    }

    /**
     * 展示开屏广告；审核期间不展示
     *
     * @param isExitGame 是否退出游戏时的开屏（保留）
     */
    fun showStartAd(activity: Activity, isStoreCheckHide: Boolean, isExitGame: Boolean) {
        if (isStoreCheckHide) {
            onAdDone()
            return
        }
        val params = AdWorkerParams()
        params.bannerContainer = this
        val adWorker = AdWorker(activity, SceneAdRequest(START_AD_POSITION), params)
        mAdWorker = adWorker
        adWorker.setAdListener(object : SimpleAdListener() {
            override fun onAdLoaded() {
                adWorker.show(activity)
            }

            override fun onAdFailed(msg: String) {
                onAdDone()
            }

            override fun onAdShowFailed() {
                onAdDone()
            }

            override fun onAdClosed() {
                onAdDone()
            }
        })
        adWorker.load()
    }

    private fun onAdDone() {
        mAdDone = true
        // After a store-review skip no worker was created, so the ?. call skips destroy.
        mAdWorker?.destroy()
        mAdWorker = null
        tryFinish()
    }

    private fun tryFinish() {
        if (mAdDone && mPermissionDone && !mFinished) {
            mFinished = true
            mCallback?.finishStartView()
        }
    }

    companion object {
        /**
         * 开屏广告位
         */
        const val START_AD_POSITION = "1001"
    }
}
