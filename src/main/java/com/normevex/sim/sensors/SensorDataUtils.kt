/*
 * Starts the analytics SDK against the app server host plus /sa and forwards events to its shared
 * instance. AppContext.initDangerSDK calls init after privacy consent.
 */
package com.normevex.sim.sensors

import android.content.Context
import com.obraren.sceneadsdk.base.ServerSettings
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * 神策统计
 */
object SensorDataUtils {

    fun init(context: Context) {
        SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(ServerSettings.appHost + "/sa"))
    }

    /**
     * 初始化前调用时由神策的空实现丢弃
     */
    fun trackEvent(eventName: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(eventName, properties)
    }
}
