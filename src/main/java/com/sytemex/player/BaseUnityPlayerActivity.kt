/*
 * Hosts a Unity player inside a FragmentActivity and links it to native ads, vibration, event
 * reporting and app config. onCreate embeds the player view, then calls the subclass's init,
 * prepares the loading animation and registers the ad callbacks. After that, lifecycle, key and
 * motion events are relayed to the player. request takes JSON commands and getConfig takes a
 * numeric type, both read as enum ordinals. Replies reach Unity through UnitySendMessage only
 * after a Listener command has stored the receiving GameObject name. The reward-completed flag is
 * shared between request and the ad callbacks.
 */
package com.sytemex.player

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer
import com.sytemex.player.manager.AdManager
import com.sytemex.player.utils.ChannelUtils
import com.sytemex.player.utils.NotchUtils

import java.util.EnumMap
import java.util.HashMap

import kotlin.system.exitProcess

import org.json.JSONObject

/**
 * Subclasses supply init, which runs after the Unity view is attached, and initLoadGameSuccess,
 * which runs on the Listener command.
 */
abstract class BaseUnityPlayerActivity : FragmentActivity(), IUnityPlayerLifecycleEvents {
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first back press always shows the toast.
     */
    private var firstTime: Long = 0
    /**
     * Called before requestWindowFeature and super.onCreate, so a subclass can act before any
     * window or content setup.
     */
    open fun beforeContentView() {}

    protected val TAG = "UnityPlayerActivity"

    /**
     * When this is null, the Report, UserAgreement and PrivacyAgreement commands do nothing.
     */
    private var interFaceUploadApp: InterFaceUploadApp? = null

    fun setInterFaceUploadApp(interFaceUploadApp: InterFaceUploadApp?) {
        this.interFaceUploadApp = interFaceUploadApp
    }

    /**
     * Created lazily by getUnityPlayer, and every use goes through that method.
     */
    private var mUnityPlayer: UnityPlayer? = null
    /**
     * Stays null until a Listener command arrives, and SendMsgToUnity drops every message until
     * then.
     */
    private var mListenerGOName: String? = null
    /**
     * Maps each reward type to the id string passed to AdManager. It is filled in initPlugins and
     * consulted by both reward commands.
     */
    private var mRewardIdsMap: EnumMap<ERewardAdType, String>? =
        EnumMap(ERewardAdType::class.java)

    //强制插屏
    private val mForceId = "2295"

    private var mPlayingRewardAdType = ERewardAdType.COMMON

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeContentView()

        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        super.onCreate(savedInstanceState)
        // updateUnityCommandLineArguments returns its argument unchanged, so the "unity" extra is
        // written back as it was.
        val cmdLine = updateUnityCommandLineArguments(
            intent.getStringExtra("unity")
        )
        intent.putExtra("unity", cmdLine)

        setContentView(R.layout.activity_unity_player)
        val fl_unity_player = findViewById<FrameLayout>(R.id.fl_unity_player)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // This first call creates the player, with this activity as both its context and its
        // lifecycle listener.
        fl_unity_player.addView(getUnityPlayer().getView(), params)
        getUnityPlayer().requestFocus()

        // The subclass init runs once the player view exists; the animation setup and ad
        // registration come after it.
        init(savedInstanceState)
        setupLottieAnimation()
        initPlugins()
    }

    private fun getUnityPlayer(): UnityPlayer {
        if (mUnityPlayer == null) {
            mUnityPlayer = UnityPlayer(this, this)
        }
        return mUnityPlayer!!
    }

    /**
     * Only configures the animation; it is started in onStartLoad. The safe calls skip layouts
     * that have no lav_loading view.
     */
    private fun setupLottieAnimation() {
        findViewById<LottieAnimationView?>(R.id.lav_loading)?.setAnimation("lottie/loading_video_ad.json")
        findViewById<LottieAnimationView?>(R.id.lav_loading)?.setImageAssetsFolder("lottie/loading_video_ad")
        findViewById<LottieAnimationView?>(R.id.lav_loading)?.setRepeatCount(LottieDrawable.INFINITE)
    }

    abstract fun init(savedInstanceState: Bundle?)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Updating the stored intent makes later getIntent calls return the newest intent before
        // the player receives it.
        setIntent(intent)

        getUnityPlayer().newIntent(intent)
    }

    override fun onDestroy() {
        Log.e(TAG, "onDestroy")

        // The player is destroyed before super.onDestroy.
        getUnityPlayer().destroy()

        super.onDestroy()
    }

    // onPause()/onResume() must be sent to UnityPlayer to enable pause and resource recreation on resume.
    override fun onPause() {
        Log.e(TAG, "onPause")
        // Calls this class's own override, so the player gets windowFocusChanged(false) before
        // pause().
        this@BaseUnityPlayerActivity.onWindowFocusChanged(false)
        super.onPause()
        getUnityPlayer().pause()
    }

    override fun onResume() {
        Log.e(TAG, "onResume")

        super.onResume()
        getUnityPlayer().resume()
    }

    // Low memory notification to UnityPlayer.
    override fun onLowMemory() {
        super.onLowMemory()
        getUnityPlayer().lowMemory()
    }

    // Trim memory when the system is critically low.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the critical level reaches the player; other levels go to super alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            getUnityPlayer().lowMemory()
        }
    }

    // This ensures the layout will be correct.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        getUnityPlayer().configurationChanged(newConfig)
    }

    // Notify Unity of the focus change.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.e(TAG, "onResume $hasFocus")
        super.onWindowFocusChanged(hasFocus)
        getUnityPlayer().windowFocusChanged(hasFocus)
    }

    // For some reason the multiple keyevent type is not supported by the ndk.
    // Force event injection by overriding dispatchKeyEvent().
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // ACTION_MULTIPLE events are injected straight into the player. Every other event takes
        // normal dispatch and reaches onKeyDown or onKeyUp if no view handles it.
        return if (event.action == KeyEvent.ACTION_MULTIPLE) getUnityPlayer().injectEvent(event) else super.dispatchKeyEvent(
            event
        )
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The player's injectEvent result is returned as the handled flag.
        return getUnityPlayer().injectEvent(event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // A back press more than 2000 ms after the last toast shows the toast again; a press
        // within 2000 ms exits. Example: a toast at 10000 sets firstTime to 10000, a press at
        // 11500 (1500 ms later) exits, and a press at 12500 (2500 ms later) shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - firstTime > 2000) {                                    //如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show()
                firstTime = secondTime //更新firstTime
                return true
            } else {                                                    //两次按键小于2秒时，退出应用

                // Ends the process directly instead of finishing the activity.
                exitProcess(0)
            }
        }
        // Key-up events for keys other than back go to the player.
        return getUnityPlayer().injectEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return getUnityPlayer().injectEvent(event)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return getUnityPlayer().injectEvent(event)
    }

    fun initPlugins() {
        // Registers one callback with the AdManager singleton. Reward results go to Unity as 0 on
        // a load or show failure, 1 from showImpelAd and 2 on a close of type "1". Force results
        // go as 1 from showSplashad and 2 on a close of type "2".
        AdManager.getInstance().registerAdCallBack(object : InterFaceAdType {
            override fun onStartLoad() {
                // The view changes are posted to the UI thread, whichever thread the callback
                // arrives on.
                runOnUiThread {
                    // Cancelling before playing restarts the animation from the beginning on every
                    // load.
                    findViewById<LottieAnimationView?>(R.id.lav_loading)?.cancelAnimation()
                    findViewById<LottieAnimationView?>(R.id.lav_loading)?.playAnimation()
                    findViewById<LottieAnimationView?>(R.id.lav_loading)?.visibility = View.VISIBLE
                }
            }

            override fun showInteraAd() {
                Log.e(TAG, "showInteraAd")
            }

            override fun onAdLoaded() {
                Log.e(TAG, "onAdLoaded")
            }

            override fun onAdFailed() {
                Log.e(TAG, "onAdFailed")

                // Reporting status 0 also hides the loading animation.
                onRewardAdCompleted(0)
            }

            override fun onAdClicked() {
                Log.e(TAG, "onAdClicked")
            }

            override fun onAdShowed() {
                Log.e(TAG, "onAdShowed")
            }

            override fun onAdShowFailed() {
                Log.e(TAG, "onAdShowFailed")

                onRewardAdCompleted(0)
            }

            override fun showImpelAd() {
                Log.e(TAG, "showImpelAd")

                onRewardAdCompleted(1)
            }

            override fun showSplashad() {
                Log.e(TAG, "showSplashad")

                onForceAdCompleted(1)
            }

            override fun onAdClosed(type: String?) {
                Log.e(TAG, "onAdClosed $type")

                if (type == "1") {
                    // The flag is set before the call, so this call reports status 2 rather than
                    // 3.
                    mIsRewardCompleted = true

                    onRewardAdCompleted(2)
                } else if (type == "2") {
                    onForceAdCompleted(2)
                } else if (type == "3") {
                }
            }
        })
        // Each of the six ERewardAdType values gets an id here.
        mRewardIdsMap?.put(ERewardAdType.COMMON, "2002")
        mRewardIdsMap?.put(ERewardAdType.ADD_LEAFLETS, "2003")
        mRewardIdsMap?.put(ERewardAdType.DOUBLE_PROTIF, "2004")
        mRewardIdsMap?.put(ERewardAdType.FAST_DELIVERY, "2005")
        mRewardIdsMap?.put(ERewardAdType.LEVELUP_COOLING, "2006")
        mRewardIdsMap?.put(ERewardAdType.REPAIR_CAR, "2007")
    }

    /**
     * Reset to false when RewardAd shows an ad and set to true on a close of type "1".
     * onRewardAdCompleted reads it to choose between status 2 and 3.
     */
    private var mIsRewardCompleted = false

    /**
     * Hides the loading animation and then sends OnRewardAd. For example, status 2 with the flag
     * false is sent as {"status":3}.
     */
    fun onRewardAdCompleted(status: Int) {
        findViewById<LottieAnimationView?>(R.id.lav_loading)?.cancelAnimation()
        findViewById<LottieAnimationView?>(R.id.lav_loading)?.visibility = View.GONE

        val params: MutableMap<String, Any> = HashMap<String, Any>()
        if (status == 2 && !mIsRewardCompleted) {
            // 关闭但未获得奖励
            params.put("status", 3)
        } else {
            params.put("status", status)
        }
        // Produces JSON such as {"status":1}.
        val jsonObject = JSONObject(params).toString()
        SendMsgToUnity("OnRewardAd", jsonObject)
    }

    /**
     * Unlike the reward path, this leaves the animation alone and sends the status unchanged.
     */
    fun onForceAdCompleted(status: Int) {
        val params = HashMap<String, Any>()
        params.put("status", status)
        val jsonObject = JSONObject(params).toString()
        SendMsgToUnity("OnForceAd", jsonObject)
    }

    private fun LoadRewardAd(rewardType: ERewardAdType) {
        Log.d(TAG, "Android.LoadRewardAd $rewardType")

        // Only a type that has an id is passed to AdManager.cacheAd; any other type does nothing.
        if (mRewardIdsMap!!.containsKey(rewardType)) {
            AdManager.getInstance()
                .cacheAd(this, mRewardIdsMap?.get(rewardType))
        }
    }

    /**
     * Reads "type" as a FuncType ordinal. Missing keys or an out-of-range index throw, and the
     * exception is caught and printed, so a bad command is skipped. Example:
     * {"type":5,"rewardType":2} selects RewardAd for DOUBLE_PROTIF with id "2004".
     */
    fun request(json: String?) {
        Log.e(TAG, "Android.request")

        try {
            val jsonObject = JSONObject(json)
            val type = jsonObject.getInt("type")
            val func = FuncType.entries[type]
            // Exit, BannerAd, InfoStreamAd and SplashAd fall through to the empty else branch.
            when (func) {
                FuncType.Listener -> {
                    // This command has to come first for any message to reach Unity.
                    // initLoadGameSuccess runs before OnInitSuccess is sent with an empty
                    // parameter.
                    mListenerGOName = jsonObject.getString("listenerGOName")
                    initLoadGameSuccess()
                    SendMsgToUnity("OnInitSuccess", "")
                }

                FuncType.Report -> {
                    val eventId = jsonObject.getString("eventId")
                    val props = JSONObject()

                    // The reported properties hold exactly one key/value pair.
                    props.put(jsonObject.getString("key"), jsonObject.getString("value"))
                    Log.e(TAG, "ReportEvent:$props")
                    interFaceUploadApp?.trackEvent(eventId, props)
                }

                FuncType.Vibrate -> {
                    val mode = jsonObject.getInt("mode")
                    // Mode 1 vibrates for 100 ms and mode 2 for 50 ms. Mode 3 uses a pattern that
                    // alternates 500 ms waits and 500 ms vibrations, and a repeat of -1 plays it
                    // once. Any other mode does nothing.
                    if (mode == 1) {
                        this.getSystemService(VIBRATOR_SERVICE).let {
                            val vibrator = it as Vibrator
                            vibrator.vibrate(100)
                        }
                    } else if (mode == 2) {
                        this.getSystemService(VIBRATOR_SERVICE).let {
                            val vibrator = it as Vibrator
                            vibrator.vibrate(50)
                        }
                    } else if (mode == 3) {
                        this.getSystemService(VIBRATOR_SERVICE).let {
                            val vibrator = it as Vibrator
                            vibrator.vibrate(longArrayOf(500, 500, 500, 500, 500, 500), -1)
                        }
                    }
                }

                FuncType.LoadRewardAd -> {
                    var rewardAdType = ERewardAdType.COMMON
                    // The same optional "rewardType" as RewardAd.
                    if (jsonObject.has("rewardType")) {
                        // An out-of-range rewardType throws, and request's catch handles it.
                        // Without the key, COMMON is used.
                        rewardAdType = ERewardAdType.entries[jsonObject.getInt("rewardType")]
                    }
                    LoadRewardAd(rewardAdType)
                }

                FuncType.RewardAd -> {
                    var rewardAdType = ERewardAdType.COMMON
                    if (jsonObject.has("rewardType")) {
                        rewardAdType = ERewardAdType.entries[jsonObject.getInt("rewardType")]
                    }
                    if (mRewardIdsMap!!.containsKey(rewardAdType)) {
                        // The flag is cleared before each show, so a close reports the outcome of
                        // this ad only.
                        mIsRewardCompleted = false
                        mPlayingRewardAdType = rewardAdType
                        AdManager.getInstance().showRewardVideoAd(
                            mRewardIdsMap?.get(rewardAdType),
                            0,
                            this@BaseUnityPlayerActivity
                        )
                    } else {
                        // Status 3 tells Unity that no ad id exists for the requested type.
                        onRewardAdCompleted(3)
                    }
                }

                FuncType.ForceAd -> {
                    // The outcome comes back through showSplashad or through onAdClosed with type
                    // "2".
                    AdManager.getInstance().showFullVideoAd(
                        mForceId,
                        this@BaseUnityPlayerActivity
                    )
                }

                FuncType.UserAgreement -> {
                    interFaceUploadApp?.userServiceProtocol()
                }

                FuncType.PrivacyAgreement -> {
                    interFaceUploadApp?.userPrivacyPolicy()
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception, including an out-of-range type, falls through to the empty-string return.
     */
    fun getConfig(type: Int): String {
        Log.e(TAG, "Andoird.getConfig $type")

        try {
            val config = ConfigType.entries[type]
            when (config) {
                ConfigType.AppVersion -> {
                    val packageInfo: PackageInfo =
                        packageManager.getPackageInfo(packageName, 0)
                    Log.e(TAG, "Android Back Config:" + packageInfo.versionName)
                    return packageInfo.versionName
                }

                ConfigType.VersionCode -> {
                    val packageInfo: PackageInfo =
                        packageManager.getPackageInfo(packageName, 0)
                    Log.e(TAG, "Android Back Config:" + packageInfo.versionCode.toString())
                    // versionCode is returned as a decimal string.
                    return packageInfo.versionCode.toString()
                }

                ConfigType.ScreenInfo -> {
                    val notchHeight = NotchUtils.getNotchHeight(this)

                    // The notch height fills the first of four slots; for example, a height of 80
                    // gives "[80,0,0,0]".
                    return String.format("[$notchHeight,0,0,0]")
                }

                ConfigType.UserGroupType -> {
                    // Returns the result of ChannelUtils.getEightUserType as text.
                    return ChannelUtils.getEightUserType().toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Ordinals are the "type" values in request, from Listener=0 to PrivacyAgreement=11, so
     * reordering the entries changes the protocol.
     */
    enum class FuncType {
        Listener,
        Exit,
        Report,
        Vibrate,
        LoadRewardAd,
        RewardAd,
        ForceAd,
        BannerAd,
        InfoStreamAd,
        SplashAd,
        UserAgreement,
        PrivacyAgreement,
    }

    /**
     * Ordinals are getConfig's type argument, from AppVersion=0 to UserGroupType=3.
     */
    enum class ConfigType {
        AppVersion,
        VersionCode,
        ScreenInfo,
        UserGroupType,
    }

    private fun SendMsgToUnity(methodName: String, param: String) {
        // Messages are dropped silently while no listener name is stored.
        if (mListenerGOName != null && mListenerGOName != "") {
            UnityPlayer.UnitySendMessage(mListenerGOName, methodName, param)
        }
    }

    /**
     * Returns its input unchanged.
     */
    private fun updateUnityCommandLineArguments(cmdLine: String?): String? {
        return cmdLine
    }

    /**
     * Ordinals are the "rewardType" values, from COMMON=0 to REPAIR_CAR=5.
     */
    enum class ERewardAdType {
        COMMON,
        ADD_LEAFLETS,
        DOUBLE_PROTIF,
        FAST_DELIVERY,
        LEVELUP_COOLING,
        REPAIR_CAR,
    }

    override fun onUnityPlayerUnloaded() {
        // When the player unloads, the task moves to the background rather than finishing.
        moveTaskToBack(true)
    }

    override fun onUnityPlayerQuitted() {
    }

    /**
     * Invoked on the Listener command, before OnInitSuccess is sent.
     */
    abstract fun initLoadGameSuccess()
}
