/*
 * Static helpers for the stat cache: building Stat rows from event data, packing a batch of rows
 * into the upload JSON, reading row ids back out of such JSON, and starting handler threads.
 * toJson and parseStatIds are a round trip: the sessionId written for each item is the value
 * parseStatIds returns, and the cache uses it to match a response to stored rows.
 */
package com.obraren.sceneadsdk.statistics.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obraren.sceneadsdk.base.utils.SceneUtil;
import com.obraren.sceneadsdk.base.utils.TimeCompat;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatCacheUtil {

    /**
     * Builds {sensorList:[...]} in which each item's params is the row's stored content plus three
     * added keys. If a JSON error occurs inside the loop, sensorList is never set, so null is
     * returned; one row with unparseable content drops the whole batch. An empty input still
     * yields an empty sensorList, not null.
     */
    public static JSONObject toJson(List<Stat> waitStatList, long startTime) {
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            long now = TimeCompat.currentTimeMillis();
            // 本次同步所有数据采集sessionId
            String session = SceneUtil.newSessionId();
            for (Stat it : waitStatList) {
                JSONObject item;
                list.put(item = new JSONObject());
                item.put("eventName", it.eventName);
                item.put("sessionId", it.sessionId);
                JSONObject params;
                // An empty content string, which is what createStatEvent stores for null data,
                // becomes a fresh params object.
                if (TextUtils.isEmpty(it.content)) {
                    params = new JSONObject();
                } else {
                    params = new JSONObject(it.content);
                }
                // 本次同步所有数据采集sessionId
                params.put("group_sessionId", session);
                // 数据上传的起始时间
                params.put("event_first_time", startTime);
                params.put("event_sessionId", it.sessionId);
                item.put("params", params);
                // Offset is how long ago the row was cached, measured at build time; a row cached
                // at 1000 and built at 4000 gets 3000 ms.
                item.put("offset", now - it.statCacheTime);
            }
            json.put("sensorList", list);
        } catch (JSONException e) {
            developLog("构建json出错 ----- " + e);
        }
        return json.has("sensorList") ? json : null;
    }

    public static List<String> parseStatIds(JSONObject json) {
        if (json == null) {
            return null;
        }
        List<String> sessionIds;
        JSONArray array = json.optJSONArray("sensorList");
        // A missing or empty array gives null rather than an empty list, so callers must check for
        // both.
        if (array == null || array.length() == 0) {
            sessionIds = null;
        } else {
            int size = array.length();
            sessionIds = new ArrayList<>(size);
            for (int index = 0; index < size; index ++) {
                JSONObject item = array.optJSONObject(index);
                // A missing sessionId gives an empty string from optString, and that string is
                // still added.
                sessionIds.add(item.optString("sessionId"));
            }
        }
        return sessionIds;
    }

    public static Handler createHandler(String threadName) {
        return createHandler(threadName, null);
    }

    public static Handler createHandler(String threadName, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(threadName);
        // The thread is started before getLooper is called; getLooper waits until the thread has
        // prepared its looper.
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }

    public static Stat createStatEvent(String key, JSONObject structuredData) {
        Stat stat = new Stat();
        stat.eventName = key;
        stat.content = structuredData == null ? "" : structuredData.toString();
        // 缓存时间, 上传时据此计算偏移量
        stat.statCacheTime = TimeCompat.currentTimeMillis();
        stat.uploadEnable = false;
        stat.uploadSuccess = false;
        return stat;
    }

    public static void developLog(String message) {
    }

}
