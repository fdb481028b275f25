/*
 * Integrator-implemented hook that receives a Context, an event name and the event's JSON
 * properties for upload.
 */
package com.obraren.sceneadsdk.base.common.statistics;

import android.content.Context;

import org.json.JSONObject;

/**
 * 接入方提供的第三方统计，SDK 的广告事件经此上报
 */
public interface IThirdPartyStatistics {

    void execUpload(Context context, String eventName, JSONObject jsonObject);
}
