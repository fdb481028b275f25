/*
 * Base for request bodies. Each field is filled from the device and channel helpers when the
 * object is constructed, so every request carries a snapshot from that moment. Gson serializes
 * these inherited fields together with those of a subclass such as CommonFilterRequest.
 */
package com.normevex.sim.http.header

import com.sytemex.player.utils.ChannelUtils
import com.sytemex.player.utils.DeviceUtils

/**
 * 请求公共数据：设备、应用版本与渠道
 */
open class BaseRequestData {
    val deviceId: String = DeviceUtils.getAndroidId()
    val uuid: String = DeviceUtils.getUUID()
    val imei: String = DeviceUtils.getImei()
    val versionName: String = DeviceUtils.getVersionName()
    val versionCode: Int = DeviceUtils.getVersionCode()
    val language: String = DeviceUtils.getSystemLanguage()
    val systemVersion: String = DeviceUtils.getSystemVersion()
    val model: String = DeviceUtils.getSystemModel()
    val brand: String = DeviceUtils.getDeviceBrand()
    val resolution: String = DeviceUtils.getPhoneResolution()
    val userAgent: String = DeviceUtils.getUserAgentString()
    val channel: String = ChannelUtils.getChannelId()
    val apkChannel: String = ChannelUtils.getApkChannelId()
}
