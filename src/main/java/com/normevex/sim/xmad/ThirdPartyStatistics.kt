/*
 * Forwards ad statistics from the ad SDK to sensor tracking. Only the show and click events are
 * forwarded, each under a new name, and any other event name is dropped.
 */
package com.normevex.sim.xmad

import android.content.Context

import com.normevex.sim.sensors.SensorDataUtils
import com.obraren.sceneadsdk.base.common.statistics.IThirdPartyStatistics

import org.json.JSONObject

/**
 * 第三方广告数据上报回调
 */
class ThirdPartyStatistics : IThirdPartyStatistics {

    /**
     * 第三方广告数据上报回调
     *
     * @param context               应用 Activity 的 context
     * @param eventName             事件名
     * @param jsonObject            自定义参数
     */
    override fun execUpload(
        context: Context,
        eventName: String,
        jsonObject: JSONObject
    ) {
        // The JSON object is passed on unchanged and only the event name changes. For example,
        // "ad_show" is tracked as "scene_ad_show".
        if ("ad_show" == eventName) {
            SensorDataUtils.trackEvent(
                "scene_ad_show",
                jsonObject
            )
        } else if ("ad_click" == eventName) {
            SensorDataUtils.trackEvent(
                "scene_ad_click",
                jsonObject
            )
        }
    }


}
