/*
 * Hosts the Unity game and implements InterFaceUploadApp, so calls from the game can open customer
 * service, the agreement pages, analytics and the anti-addiction login. A transition image shows
 * from init until initLoadGameSuccess reports the game is ready, and onResume hides it again after
 * that. Calls that start screens or touch views are posted to the UI thread, except the two
 * agreement links. On destroy every ad is destroyed and the app-wide first-open flag is cleared.
 */
package com.normevex.sim.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.normevex.sim.AppContext
import com.normevex.sim.R
import com.normevex.sim.sensors.SensorDataUtils
import com.normevex.sim.ui.dialog.UpdateDialog
import com.normevex.sim.utils.JumpUtils
import com.obraren.antiaddictionsdk.api.AntiAddictionAPI
import com.obraren.antiaddictionsdk.api.LoginCallbackAdapter
import com.obraren.sceneadsdk.adcore.utils.graphics.StatusBarUtil
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils
import com.sytemex.player.BaseUnityPlayerActivity
import com.sytemex.player.InterFaceUploadApp
import com.sytemex.player.common.UrlMgr
import com.sytemex.player.manager.AdManager
import org.json.JSONObject

class UnityPlayerActivity : BaseUnityPlayerActivity(), InterFaceUploadApp {
    var interim_img: ImageView? = null // 游戏场景间过渡图

    /**
     * Set only on the UI thread by initLoadGameSuccess. It lets onResume keep the transition image
     * hidden.
     */
    var isInitGameSuccess = false
    private var mUpdateDialog: UpdateDialog? = null

    override fun init(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslate(this, false) //设置半透明状态栏

        interim_img = findViewById(R.id.interim_img)
        interim_img?.setVisibility(View.VISIBLE)

        setInterFaceUploadApp(this)
    }

    override fun onResume() {
        super.onResume()
        if (isInitGameSuccess) interim_img?.setVisibility(View.GONE)
    }

    override fun onDestroy() {
        super.onDestroy()

        AdManager.getInstance().destroyAll()
        // Clears the first-open flag once the game screen is destroyed.
        if (AppContext.getInstance().isFirstOpenApp) {
            AppContext.getInstance().isFirstOpenApp = false
        }
    }

    /**
     * 游戏初始化完毕回调
     */
    override fun initLoadGameSuccess() {
        // The game callback may come from another thread, so the flag and the view change are
        // posted to the UI thread.
        ThreadUtils.runInUIThread(object : Runnable {
            override fun run() {
                isInitGameSuccess = true
                interim_img?.setVisibility(View.GONE)
            }
        })
    }

    override fun userCustomerService() {
        runOnUiThread(object : Runnable {
            override fun run() {
                startActivity(
                        Intent(
                                this@UnityPlayerActivity,
                                CustomerServiceActivity::class.java
                        )
                )
            }
        })
    }

    override fun trackEvent(event: String, jsonObject: JSONObject) {
        SensorDataUtils.trackEvent(event, jsonObject)
    }

    /**
     * The anti-addiction check needs the fragment manager, so it runs on the UI thread. Its two
     * links open the same pages as userServiceProtocol and userPrivacyPolicy.
     */
    override fun checkAndLogin() {
        runOnUiThread(object : Runnable {
            override fun run() {
                AntiAddictionAPI.getInstance().checkAndLogin(
                        supportFragmentManager, object : LoginCallbackAdapter() {
                    override fun onUserProtocolClicked() {
                        JumpUtils.JumpWebViewActivity(this@UnityPlayerActivity, UrlMgr.getServiceProtocolUrl(), "用户协议")
                    }

                    override fun onPrivacyPolicyClicked() {
                        JumpUtils.JumpWebViewActivity(this@UnityPlayerActivity, UrlMgr.getPrivacyPolicyUrl(), "隐私政策")
                    }
                })
            }
        })
    }

    override fun userServiceProtocol() {
        JumpUtils.JumpWebViewActivity(this, UrlMgr.getServiceProtocolUrl(), "用户协议")
    }

    override fun userPrivacyPolicy() {
        JumpUtils.JumpWebViewActivity(this, UrlMgr.getPrivacyPolicyUrl(), "隐私政策")
    }
}
