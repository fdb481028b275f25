/*
 * Reads the channel and the saved privacy-consent flag at startup. It sets up the ad, risk-hint
 * and analytics SDKs through initDangerSDK, but only once consent is known. onCreate assigns the
 * static instance before anything else, so code started from onCreate can already call
 * getInstance. initDangerSDK runs its setup at most once per process, so a later call after the
 * startup path has run does nothing.
 */
package com.normevex.sim

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.normevex.sim.sensors.SensorDataUtils
import com.normevex.sim.xmad.BeforeLogoutHint
import com.normevex.sim.xmad.ThirdPartyStatistics
import com.obraren.sceneadsdk.adcore.core.SceneAdParams
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import com.obraren.sceneadsdk.base.ServerSettings
import com.sytemex.player.utils.ChannelUtils
import com.sytemex.player.utils.SpUtils

/**
 * 应用入口：读取渠道与隐私协议同意状态，同意后才初始化各 SDK
 */
class AppContext : Application() {

    /**
     * 本进程首次打开游戏页
     */
    var isFirstOpenApp = true

    /**
     * 应用商店审核期间隐藏部分功能
     */
    private var mStoreCheckHide = true

    /**
     * Guard for initDangerSDK. It is set before any SDK call, so a repeated call returns at the
     * first check.
     */
    private var mDangerSdkInit = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        ChannelUtils.initChannelInfo(this)
        // 已同意过隐私协议时，启动即可初始化 SDK
        isAgreePolicy = SpUtils.readBoolean("isAgreePrivacyAgreement", false)
        // A fresh install has no value under isAgreePrivacyAgreement and reads false, so no SDK
        // starts until consent has been saved under that key.
        if (isAgreePolicy) {
            initDangerSDK(true)
        }
    }

    fun setStoreCheckHide(storeCheckHide: Boolean) {
        mStoreCheckHide = storeCheckHide
    }

    fun isStoreCheckHide(): Boolean = mStoreCheckHide

    /**
     * 初始化风控（风险提示）、广告与统计 SDK，每个进程一次
     *
     * @param allow 是否允许加载风险提示sdk和广告sdk
     */
    fun initDangerSDK(allow: Boolean) {
        if (!allow || mDangerSdkInit) {
            return
        }
        mDangerSdkInit = true
        SensorDataUtils.init(this)
        val params = SceneAdParams()
        params.prdid = ServerSettings.prdid
        params.csjAppId = ServerSettings.csjAppId
        params.gdtAppId = ServerSettings.gdtAppId
        params.isEnableAidRiskManagement = true
        params.thirdPartyStatistics = ThirdPartyStatistics()
        params.beforeLogoutHint = BeforeLogoutHint()
        SceneAdSdk.init(this, params)
    }

    companion object {

        /**
         * 用户已同意隐私协议，SDK 可以加载
         */
        var isAgreePolicy = false

        /**
         * This is lateinit, so calling getInstance before onCreate has run throws, because the
         * field is still unassigned.
         */
        private lateinit var instance: AppContext

        @JvmStatic
        fun getInstance(): AppContext = instance
    }
}
