/*
 * Lazily created process-wide singleton that passes SDK events to StatisticsNetController for
 * asynchronous sending.
 */
package com.obraren.sceneadsdk.statistics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * SDK 自身事件的统计入口，经缓存批量上报
 */
public final class StatisticsManager {

    private static volatile StatisticsManager sIns;

    private final StatisticsNetController mNetController;

    private StatisticsManager(Context context) {
        // The application context is kept, so the Activity passed to the first getIns call is not
        // retained, and later callers' contexts are ignored.
        mNetController = new StatisticsNetController(context.getApplicationContext());
    }

    public static StatisticsManager getIns(Context context) {
        // Double-checked locking on a volatile field builds the instance once, even when several
        // threads make the first call at the same time.
        if (sIns == null) {
            synchronized (StatisticsManager.class) {
                if (sIns == null) {
                    sIns = new StatisticsManager(context);
                }
            }
        }
        return sIns;
    }

    public void doStatistics(String eventName, JSONObject eventJson) {
        mNetController.doStatisticsAsync(eventName, eventJson);
    }

    /**
     * 接入的广告源组件
     */
    public void doAdComponentContainStatistics(List<String> loadedComponents) {
        // If building the JSON fails, this event is not sent and nothing is reported.
        try {
            doStatistics("ad_component_contain", new JSONObject().put("ad_components", new JSONArray(loadedComponents)));
        } catch (JSONException ignored) {
        }
    }
}
