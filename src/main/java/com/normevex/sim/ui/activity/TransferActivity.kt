/*
 * A launch screen that sets up the start page and then hands off to UnityPlayerActivity. On a
 * normal launch it reports device info to the server, one second late on the first launch. It then
 * takes the returned original channel, and for market channels it asks a filter endpoint for the
 * store-check flag. Every success and every request error ends in setupStartPage, which may show
 * the privacy dialog before showStartAd shows the ad and requests permissions. When the StartView
 * calls finishStartView, the intent extras are passed on to the game activity and this screen
 * finishes. An EventBus event with code 16 forces the device info to be sent again at once.
 */
package com.normevex.sim.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import com.normevex.sim.AppContext
import com.normevex.sim.R
import com.normevex.sim.http.RetrofitHelper
import com.normevex.sim.http.bean.CommonFilterRequest
import com.normevex.sim.http.bean.CommonFilterResponse
import com.normevex.sim.http.bean.HttpResult
import com.normevex.sim.http.bean.SetDeviceInfoResponse
import com.normevex.sim.http.header.BaseRequestData
import com.normevex.sim.rx.GsonConsumer
import com.normevex.sim.ui.dialog.PrivacyAgreementDialog
import com.unity.gn.d
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import com.obraren.sceneadsdk.base.common.EventBusUtil
import com.obraren.sceneadsdk.base.common.MessageEvent
import com.sytemex.player.StartView
import com.sytemex.player.base.BaseActivity
import com.sytemex.player.utils.ChannelUtils
import com.sytemex.player.utils.DeviceUtils
import com.sytemex.player.utils.EasyPermissions
import com.sytemex.player.utils.PermissionAlwaysDenyNotifier
import com.sytemex.player.utils.SpUtils
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_transfer.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransferActivity : BaseActivity(), StartView.FinishStartViewCallback {

    /**
     * Set true wherever the permission step ends in requestPermission, and reset to false in
     * toGameActivity.
     */
    private var bGrantedComplete = false
    private var mIsExitGame = false
    private var mJustShowStart = false // 是否只显示广告开屏
    /**
     * Starts true and is then overwritten in one of three ways: by the server filter result, by
     * false for non-market channels, or by the app-wide value in justShowStart mode. While it is
     * true, requestPermission skips the system prompt.
     */
    private var mIsStoreCheckHide = true
    /**
     * Starts as the local channel id and is replaced by the server's original channel when one
     * comes back. It decides whether the filter request and the privacy dialog happen.
     */
    private var mChannelId = ChannelUtils.getChannelId()
    /**
     * Holds the delayed device-info post. It is cleared before each new post, on event 16, and in
     * onDestroy, so no pending post fires late.
     */
    private val mDeviceInfoHandler = Handler()
    /**
     * Read from preferences in init. It stays true until showStartAd saves false, so the
     * one-second delay and the privacy dialog apply only until the first launch reaches the ad.
     */
    private var mIsFirstInto = true

    /**
     * Runs on an EventBus background thread. For event code 16 it drops any pending delayed post
     * and sends the request right away, instead of waiting out the one-second delay.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onMessage(event: MessageEvent?) {
        if (event != null) {
            if (event.getWhat() == 16) {
                // 收到该事件时立即重新设置设备信息
                mDeviceInfoHandler.removeCallbacksAndMessages(null)
                setDeviceInfo()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        d.r(this)
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events stop once the activity is gone.
        EventBusUtil.register(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        mIsFirstInto = SpUtils.readBoolean("isFirstInto", true)
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        sv_main_start.setFinishStartViewCallback(this)
        // With justShowStart the device report and logout check are skipped: the permission status
        // is marked done and the start ad shows under the app-wide store-check flag.
        if (!mJustShowStart) {
            delaySaveDeviceInfo()
            checkUserLogout()
        } else {
            sv_main_start.updatePermissionStatus(true)
            mIsStoreCheckHide = AppContext.getInstance().isStoreCheckHide()
            showAd()
        }
    }

    /**
     * Copies every extra of this activity's intent, justShowStart included, into the game intent.
     * Transition animations are turned off both here and in finish.
     */
    private fun toGameActivity() {
        bGrantedComplete = false
        val intent = Intent(this, UnityPlayerActivity::class.java)
        intent.putExtras(getIntent())
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler here keeps a pending one-second post from sending a request after
        // the activity is destroyed.
        mDeviceInfoHandler.removeCallbacksAndMessages(null)
        EventBusUtil.unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            DeviceUtils.hideVirtualButton(this)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * 检查用户是否处于未登录状态
     */
    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)

        SceneAdSdk.checkUserLogoutOffline()
    }

    /**
     * Example: on the first launch setDeviceInfo runs 1000 ms after init; on later launches it
     * runs right away.
     */
    private fun delaySaveDeviceInfo() {
        if (mIsFirstInto) {
            // 首次进入时延迟 1 秒设置设备信息
            mDeviceInfoHandler.removeCallbacksAndMessages(null)
            mDeviceInfoHandler.postDelayed(object : Runnable {
                override fun run() {
                    setDeviceInfo()
                }
            }, TimeUnit.SECONDS.toMillis(1))
        } else {
            setDeviceInfo()
        }
    }

    /**
     * 设置设备信息
     */
    private fun setDeviceInfo() {
        // The failure consumer passes false to setupStartPage, which suppresses the privacy
        // dialog, so a network error goes straight to the ad.
        RetrofitHelper.request("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : GsonConsumer<HttpResult<SetDeviceInfoResponse>>() {
            override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                // Null becomes empty. An empty channel keeps the local channel id, which then
                // decides the branches below.
                var originalChannel = data.data.originalChannel ?: ""
                if (!TextUtils.isEmpty(originalChannel)) {
                    mChannelId = originalChannel
                    // 原始渠道存本地
                    SpUtils.setKeyOriginalChannel(originalChannel)
                }
                // Example: if the server returns a market channel, the filter request decides the
                // flag. A non-market channel turns store-check hide off, saves that app-wide, and
                // opens the start page as a success.
                if (ChannelUtils.isMarketChannel(mChannelId)) {
                    requestCommonFilter()
                } else {
                    mIsStoreCheckHide = false
                    AppContext.getInstance().setStoreCheckHide(mIsStoreCheckHide)
                    setupStartPage(true)
                }
            }
        }, object : Consumer<Throwable?> {
            override fun accept(throwable: Throwable?) {
                // 如果报错，进入开屏页
                setupStartPage(false)
            }
        })
    }

    private fun requestCommonFilter() {
        RetrofitHelper.request("/callshow-account/api/common_filter", CommonFilterRequest(3), object : GsonConsumer<HttpResult<CommonFilterResponse>>() {
            override fun onSuccess(responseResult: HttpResult<CommonFilterResponse>) {
                // The server's isFilter value becomes the store-check flag. It is kept here and
                // also app-wide, so later justShowStart launches reuse it.
                mIsStoreCheckHide = responseResult.data.isFilter
                AppContext.getInstance().setStoreCheckHide(mIsStoreCheckHide)
                setupStartPage(true)
            }
        }, object : Consumer<Throwable?> {
            override fun accept(throwable: Throwable?) {
                setupStartPage(false)
            }
        })
    }

    /**
     * 设置启动页面
     */
    private fun setupStartPage(isLoadSuccess: Boolean) {
        // The first dialog listener only shows a toast. Only the second listener goes on to
        // showStartAd.
        if (needShowPrivacyAgreementDialog(isLoadSuccess)) {
            PrivacyAgreementDialog(this, View.OnClickListener { view: View? ->
                toast("请您同意授权，否则将无法使用${getString(R.string.app_name)}")
            }, View.OnClickListener { view: View? ->
                showStartAd()
            }).show()
        } else {
            showStartAd()
        }
    }

    /**
     * Agreement is recorded once: the flag, the danger SDK init and the saved preference happen
     * only while isAgreePolicy is false. The ad and the permission request then start together,
     * and the first-launch flag is cleared so later launches skip the delay and the dialog.
     */
    private fun showStartAd() {
        // 是否允许加载风险提示sdk和广告sdk
        if (!AppContext.isAgreePolicy) {
            AppContext.isAgreePolicy = true
            AppContext.getInstance().initDangerSDK(true)
            SpUtils.writeBoolean("isAgreePrivacyAgreement", true)
        }
        showAd()
        requestPermission()
        if (mIsFirstInto) {
            SpUtils.writeBoolean("isFirstInto", false)
        }
    }

    private fun showAd() {
        // This can be reached from network callbacks, so it checks that the activity is not
        // finishing or destroyed before it touches the view.
        if (!isFinishing && !isDestroyed) {
            sv_main_start.visibility = View.VISIBLE
            sv_main_start.showStartAd(this, isStoreCheckHide = mIsStoreCheckHide, isExitGame = mIsExitGame)
        }
    }

    private fun requestPermission() {
        // Permissions are requested only on API 23 and up while store-check hide is off. Otherwise
        // the step is marked complete at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mIsStoreCheckHide) {
            EasyPermissions.create(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .alwaysDenyNotifier(object : PermissionAlwaysDenyNotifier {
                        // On a permanent denial the status is still marked done, and the system
                        // settings page for this app is opened.
                        override fun onAlwaysDeny(permissions: Array<String>, activity: Activity) {
                            sv_main_start.updatePermissionStatus(true)
                            bGrantedComplete = true
                            startAppSettings()
                            toast("缺少必要权限，请在设置中允许")
                        }
                    })
                    .callback { isGranted: Boolean ->
                        bGrantedComplete = true
                        sv_main_start.updatePermissionStatus(true)
                        if (!isGranted) {
                            toast("权限申请失败")
                        }
                        // After a result, whether granted or not, the game activity opens directly
                        // if the StartView reports isNoPermissionToMainPage.
                        if (sv_main_start.isNoPermissionToMainPage) {
                            finishStartView()
                        }
                    }
                    .request(this)
        } else {
            bGrantedComplete = true
            sv_main_start.updatePermissionStatus(true)
        }
    }

    private fun startAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    /**
     * Example: on a first launch with a market channel and a successful request, the dialog shows.
     * A request failure, a non-market channel or a later launch goes straight to the ad.
     */
    private fun needShowPrivacyAgreementDialog(isLoadSuccess: Boolean): Boolean {
        return mIsFirstInto && ChannelUtils.isMarketChannel(mChannelId) && isLoadSuccess
    }

    override fun finishStartView() {
        toGameActivity()
    }
}
