/*
 * Sets when cached stats are uploaded. Each event is saved, an upload is requested once at least
 * 20 are waiting, and a 15-second timer forces an upload of whatever is pending. This object is
 * both the timer's Runnable and the ITime that StatCacheImplLocal calls back, so the database
 * thread restarts the timer while rows remain. mWaitStatRunning keeps at most one timer posted.
 */
package com.obraren.sceneadsdk.statistics.cache.impl;

import android.os.Handler;

import com.obraren.sceneadsdk.statistics.cache.StatCachePlugin;
import com.obraren.sceneadsdk.statistics.cache.StatCacheUtil;
import com.obraren.sceneadsdk.statistics.cache.StatNetPlugin;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class StatCacheImpl implements StatCachePlugin, Runnable, ITime {

    private static final int FLUSH_COUNT = 20;
    private static final long FLUSH_INTERVAL = TimeUnit.SECONDS.toMillis(15);

    private final StatCacheImplLocal mLocal;

    private Handler mHandler;

    private volatile boolean mWaitStatRunning;

    public StatCacheImpl(StatNetPlugin network) {
        mLocal = new StatCacheImplLocal(network, this);
        mHandler = StatCacheUtil.createHandler("com.obraren.sceneAdSdk.thread.statCache.time");
        // Rows still marked as uploading are reset and successful ones deleted before the first
        // upload query. Both messages go to the same database handler, so they run in this order.
        mLocal.updateCacheEvent();
        // A wait count of 1 uploads as soon as any row is waiting.
        mLocal.uploadCacheEvent(1);
        startTime(1);
    }

    @Override
    public void doStatistics(String key, JSONObject structuredData) {
        // 强制存到数据库
        mLocal.save(key, structuredData);
        // 满足20条时上传
        mLocal.uploadCacheEvent(FLUSH_COUNT);
        // 满足开始计时条件
        startTime(3);
    }

    @Override
    public void flush() {
        // 不满足20条时也要上传
        mLocal.uploadCacheEvent();
    }

    @Override
    public void run() {
        // 任务执行
        mWaitStatRunning = false;
        // 条件满时上传数据
        mLocal.uploadCacheEvent();
    }

    @Override
    public synchronized void startTime(int level) {
        StatCacheUtil.developLog("触发计时 ----- " + level);
        if (mWaitStatRunning) {
            // 开启了计时任务
            return ;
        }
        mWaitStatRunning = true;
        StatCacheUtil.developLog("开始计时 ----- " + level);
        // 15秒后自动上传数据
        mHandler.postDelayed(this, FLUSH_INTERVAL);
    }

    /**
     * 某个埋点统计上传成功,则滤关词过的埋点统计数据不在执行上传操作
     *
     * @param params 上传成功的埋点信息
     */
    public void updateCacheEvent(JSONObject params) {
        mLocal.updateCacheEvent(params);
    }

    /**
     * 计时任务进行中时移除该任务并释放Handler
     *
     * @see Handler#removeCallbacks(Runnable)
     */
    public void onDestroy() {
        if (mWaitStatRunning && mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler = null;
        }
    }

}
