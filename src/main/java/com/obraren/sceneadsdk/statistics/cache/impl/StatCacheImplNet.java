/*
 * Turns a batch of rows into the upload JSON and passes it to the network plugin, skipping empty
 * batches and batches whose JSON could not be built. mStartTime is read once at construction from
 * the since-boot clock, and every batch from this instance sends it as event_first_time.
 */
package com.obraren.sceneadsdk.statistics.cache.impl;

import android.os.SystemClock;

import com.obraren.sceneadsdk.statistics.cache.StatCacheUtil;
import com.obraren.sceneadsdk.statistics.cache.StatNetPlugin;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;

import java.util.List;

import org.json.JSONObject;

final class StatCacheImplNet {

    private final StatNetPlugin mNetwork;
    private final long mStartTime;

    StatCacheImplNet(StatNetPlugin network) {
        mNetwork = network;
        mStartTime = SystemClock.elapsedRealtime();
    }

    void upload(List<Stat> waitStatList) {
        if (waitStatList == null || waitStatList.isEmpty()) {
            return ;
        }
        JSONObject json = StatCacheUtil.toJson(waitStatList, mStartTime);
        if (json == null) {
            return ;
        }
        mNetwork.request(json);
    }

}
