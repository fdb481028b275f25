/*
 * Reads device and app facts such as the Android ID, version, language, screen size, build
 * strings, IMEI and a derived device id, mostly through Utils.getApp(), and also switches an
 * activity into immersive mode. Most getters catch failures and return an empty string or 0
 * instead of throwing. getImei caches its result in SpUtils under "imei" and reads the phone only
 * when isLowDevice and the READ_PHONE_STATE permission both allow it.
 */
package com.sytemex.player.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils
import java.util.Locale
import java.util.UUID

/**
 * 获取设备硬件相关的信息和信号
 */
object DeviceUtils {

    /**
     * 获取手机的AndroidID
     */
    fun getAndroidId(): String {
        // Any exception from the settings lookup gives an empty string.
        return try {
            Settings.Secure.getString(Utils.getApp().contentResolver,
                    Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取版本号
     * v1.0.0
     */
    fun getVersionName(): String {
        return try {
            val packageManager = Utils.getApp().packageManager
            val packageInfo = packageManager.getPackageInfo(
                    Utils.getApp().packageName, 0)
            // A versionName of 1.2.0 becomes "v1.2.0"; a missing package gives "".
            String.format("v%s", packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取versionCode
     * @return versionCode
     */
    fun getVersionCode(): Int {
        return try {
            val packageManager = Utils.getApp().packageManager
            val packageInfo = packageManager.getPackageInfo(
                    Utils.getApp().packageName, 0)
            // Reads the deprecated int versionCode; a missing package gives 0.
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 获取系统默认语言（国际化）
     * @return zh（中文，简体）
     */
    fun getSystemLanguage(): String {
        return Locale.getDefault().language
    }

    //按厂商和系统版本判断是否可以读取IMEI
    private fun isLowDevice(): Boolean {
        // True when isVivo or isOppo holds below API 28 (P); otherwise true only for non-Huawei
        // ROMs at API 23 (M) or lower, so at API 24 to 27 only the first branch can give true.
        return if ((RomUtils.isVivo() || RomUtils.isOppo()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            true
        } else {
            !RomUtils.isHuawei() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
        }
    }

    /**
     * 获取IMEI信息（获取到后缓存，不再重复获取）
     */
    fun getImei(): String {
        val manager = Utils.getApp()
            .getSystemService(Context.TELEPHONY_SERVICE)
        var imei = ""
        //满足机型条件且已授权时才读取
        if (isLowDevice() && manager != null && manager is TelephonyManager
            && ActivityCompat.checkSelfPermission(
                Utils.getApp(),
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // A cached value skips the TelephonyManager query entirely.
            imei = SpUtils.readString("imei") ?: ""
            if (TextUtils.isEmpty(imei)) {
                try {
                    // Each branch reads slot 0 with a call the running API level supports: getImei
                    // from API 26, getDeviceId(int) from API 23, and reflection below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //android O
                        imei = manager.getImei(0)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //android M-N
                        imei = manager.getDeviceId(0)
                    } else {
                        imei = getIMEIUnderAndroidM(0)
                    }

                    //写入imei
                    SpUtils.writeString("imei", imei)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure returns empty and leaves the cache unwritten, so the next call
                    // tries again.
                    imei = ""
                }
            }
        }
        return imei
    }

    /**
     * 低于6.0版本的获取IMEI
     */
    private fun getIMEIUnderAndroidM(slotId: Int): String {
        try {
            val manager = Utils.getApp()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Calls getImei(int) by reflection; a missing method, a failed call or a non-String
            // result all give "".
            val id = manager.javaClass.getMethod(
                "getImei",
                Int::class.javaPrimitiveType
            ).invoke(manager, slotId)
            return if (id is String) id else ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 获取手机分辨率
     * 1080*1920
     */
    fun getPhoneResolution(): String {
        val context = Utils.getApp()
        //宽
        val width = context.resources?.displayMetrics?.widthPixels
        //高
        val height = context.resources?.displayMetrics?.heightPixels
        // Formats the pixel width and height from the current display metrics as "width*height",
        // e.g. "1080*1920"; a missing or non-positive value prints as 0.
        return String.format(
            "%d*%d",
            width?.takeIf { it > 0 } ?: 0,
            height?.takeIf { it > 0 } ?: 0
        )
    }

    /**
     * 获取系统版本信息
     * 6.x/7.0/8.1/10
     */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 手机型号
     * O-10
     */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * 手机的品牌
     * ra
     */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取User Agent
     */
    fun getUserAgentString(): String {
        val property = System.getProperty("http.agent")
        // Returns the JVM's http.agent property, or "" when it is unset.
        return property?: ""
    }

    /**
     * 获取设备的硬件标识（如果获取不到，就自己做一个）
     */
    fun getUUID(): String {
        // Builds a 15-character fingerprint from the "35" prefix plus one digit per build field,
        // that field's length mod 10; a BRAND of "abcdef" contributes 6.
        val deviceId = StringBuilder(35)
        deviceId.append("35")
            .append(Build.BOARD.length % 10)
            .append(Build.BRAND.length % 10)
            .append(Build.CPU_ABI.length % 10)
            .append(Build.DEVICE.length % 10)
            .append(Build.DISPLAY.length % 10)
            .append(Build.HOST.length % 10)
            .append(Build.ID.length % 10)
            .append(Build.MANUFACTURER.length % 10)
            .append(Build.MODEL.length % 10)
            .append(Build.PRODUCT.length % 10)
            .append(Build.TAGS.length % 10)
            .append(Build.TYPE.length % 10)
            .append(Build.USER.length % 10) //13位
        return try {
            // The serial comes from getSerial at API 26 and above when READ_PHONE_STATE is
            // granted, otherwise from the Build.SERIAL field.
            val serial: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(
                    Utils.getApp(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Build.getSerial()
            } else {
                Build.SERIAL
            }
            // The fingerprint's hash and the serial's hash become the two 64-bit halves of a UUID,
            // printed as 32 hex characters once hyphens are removed, so the same build values and
            // serial always give the same id.
            UUID(deviceId.toString().hashCode().toLong(), serial.hashCode().toLong()).toString().replace("-", "")
        } catch (e: Exception) {
            // If reading the serial throws, the hash of the fixed text "serial" is used, so the id
            // then depends only on the build fingerprint.
            UUID(deviceId.toString().hashCode().toLong(), "serial".hashCode().toLong()).toString().replace("-", "")
        }
    }

    /**
     * 隐藏虚拟按键
     */
    fun hideVirtualButton(activity: Activity?) {
        if (activity == null) {
            return
        }
        try {
            // 隐藏状态栏和底部导航栏
            val decorView = activity.window.decorView
            // Sticky immersive mode keeps the status and navigation bars hidden, with a swipe
            // showing them only briefly; setting these flags on the decor view replaces any
            // earlier ones.
            val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView.systemUiVisibility = uiOptions
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
