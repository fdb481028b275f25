/*
 * Runs every stat table operation on one database handler thread, so inserts, state resets,
 * success marking and upload selection happen in message order. The package-level methods only
 * post messages, and handleMessage carries them out against StatDao. An upload picks waiting rows
 * and marks them as uploading inside one transaction via call, then hands them to
 * StatCacheImplNet. Success is later recorded through UPDATE_BY_ID from the session ids of the
 * rows that were sent. Room's invalidation refresh runnable is also wrapped once so that its
 * exceptions are logged.
 */
package com.obraren.sceneadsdk.statistics.cache.impl;

import android.os.Handler;
import android.os.Message;

import androidx.room.InvalidationTracker;

import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.SceneUtil;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.cache.StatCacheUtil;
import com.obraren.sceneadsdk.statistics.cache.StatNetPlugin;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;
import com.obraren.sceneadsdk.statistics.cache.repository.StatDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

final class StatCacheImplLocal implements android.os.Handler.Callback, Callable<List<Stat>> {

    /**
     * 将等待上传的数据更新为未上传
     */
    private static final int UPDATE = 101;
    /**
     * 更新上传成功的数据
     */
    private static final int UPDATE_BY_ID = 102;
    /**
     * 查询数据库并上传
     */
    private static final int UPLOAD = 103;
    /**
     * 存储至数据库中
     */
    private static final int INSERT = 104;

    private final StatCacheImplNet mNetwork;
    private final ITime mTime;
    private final Handler mHandler;

    /**
     * Set only once the wrap has succeeded, so catchRunnable tries again on each message until
     * then.
     */
    private volatile boolean mReflect = false;

    StatCacheImplLocal(StatNetPlugin network, ITime time) {
        mNetwork = new StatCacheImplNet(network);
        mTime = time;
        mHandler = StatCacheUtil.createHandler("com.obraren.sceneAdSdk.thread.statCache", this);
    }

    void updateCacheEvent() {
        Message message = mHandler.obtainMessage(UPDATE);
        mHandler.sendMessage(message);
    }

    void updateCacheEvent(JSONObject params) {
        // The params are parsed on the caller's thread; only the resulting body crosses to the
        // database thread.
        JSONObject body = NetSeverUtils.parseParamJsonObject(params);
        Message message = mHandler.obtainMessage(UPDATE_BY_ID, body);
        mHandler.sendMessage(message);
    }

    void uploadCacheEvent() {
        // A wait count of 0 uploads whenever at least one row is waiting.
        uploadCacheEvent(0);
    }

    void uploadCacheEvent(int waitCount) {
        // 查询数据库
        Message message = mHandler.obtainMessage(UPLOAD, waitCount);
        mHandler.sendMessage(message);
    }

    void save(String key, JSONObject structuredData) {
        // The Stat is built here, so its cache time is the moment of this call rather than when
        // the handler gets to the message.
        Stat stat = StatCacheUtil.createStatEvent(key, structuredData);
        // 存入到数据库
        Message message = mHandler.obtainMessage(INSERT, stat);
        mHandler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // Runs before every operation, so the wrap is in place once the database can be reached.
        catchRunnable();
        switch (msg.what) {
            case UPDATE: {
                // 上传中的数据更新为未上传
                StatDao.getInstance().updateUnSuccess();
                // 删除上传成功的数据
                StatDao.getInstance().deleteSuccess();
                StatCacheUtil.developLog("更新数据库(重置状态) ----- 上传中更新为未上传,删除上传成功");
                break;
            }
            case UPDATE_BY_ID: {
                JSONObject body = (JSONObject) msg.obj;
                List<String> list = StatCacheUtil.parseStatIds(body);
                if (list != null && !list.isEmpty()) {
                    StatDao.getInstance().uploadSuccess(list);
                    StatCacheUtil.developLog("更新数据库(上传成功) ----- " + list);
                }
                break;
            }
            case UPLOAD: {
                StatCacheUtil.developLog("查找上传 ----- ");
                int count = (int) msg.obj;
                int dbCount;
                try {
                    dbCount = StatDao.getInstance().getWaitUploadCount();
                } catch (Exception e) {
                    LogUtils.loge("xmscenesdk_STAT_LOG", e);
                    // A failed count is treated as an empty table, which skips both the timer
                    // restart and the upload.
                    dbCount = 0;
                }
                ITime time = mTime;
                if (time != null && dbCount != 0) {
                    // 表中有待上传的数据则开始计时
                    time.startTime(2);
                }
                // With 12 rows waiting, a count of 20 from doStatistics breaks here, while a count
                // of 0 from flush or 1 from the constructor goes on to upload.
                if (dbCount == 0 || dbCount < count) {
                    break;
                }
                // Passing this runs call inside one transaction, so deleting successes, selecting
                // rows and marking them as uploading happen together.
                List<Stat> waitStatList = StatDao.getInstanceDatabase()
                        .runInTransaction(this);
                mNetwork.upload(waitStatList);
                StatCacheUtil.developLog("请求服务器(正在上传) ----- " + waitStatList);
                break;
            }
            case INSERT: {
                Stat value = (Stat) msg.obj;
                // 数据库唯一标识符
                value.sessionId = SceneUtil.newSessionId();
                StatDao.getInstance().insertWaitUpload(value);
                StatCacheUtil.developLog("存到数据库(等待上传) ----- " + value);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public List<Stat> call() throws Exception {
        // 事务内执行
        // 删除上传成功的数据
        StatDao.getInstance().deleteSuccess();
        // 查询数据库中未上传的数据
        List<Stat> waitStatList;
        try {
            waitStatList = StatDao.getInstance().getWaitUpload();
        } catch (Exception e) {
            // A failed query gives an empty list, so nothing is marked and the network step
            // returns at once.
            waitStatList = new ArrayList<>();
            LogUtils.loge("xmscenesdk_STAT_LOG", e);
        }
        List<String> list = new ArrayList<>();
        if (waitStatList.isEmpty()) {
            // 未查询到数据
            return waitStatList;
        }
        for (Stat it : waitStatList) {
            // 获取上传的sessionId Id
            list.add(it.sessionId);
        }
        // Marks the returned rows by their session ids, inside the same transaction as the select.
        StatDao.getInstance().updateIsUpload(list);
        return waitStatList;
    }

    /**
     * 替换 {@link androidx.room.InvalidationTracker}
     * 中的{@code mRefreshRunnable}, 防止异常崩溃
     */
    private void catchRunnable() {
        if (mReflect) {
            return ;
        }
        try {
            InvalidationTracker tracker = StatDao.getInstanceDatabase().getInvalidationTracker();
            // The field is looked up by its private name; if it is absent, the exception is logged
            // and mReflect stays false, so the attempt repeats on the next message.
            Field field = tracker.getClass().getDeclaredField("mRefreshRunnable");
            field.setAccessible(true);
            final Runnable runnable = (Runnable) field.get(tracker);
            if (runnable == null) {
                // Returns without setting mReflect, so the wrap is tried again later.
                return ;
            }
            field.set(tracker, new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        LogUtils.loge("xmscenesdk_STAT_LOG", e);
                    }
                }
            });
            mReflect = true;
        } catch (Exception e) {
            LogUtils.loge("xmscenesdk_STAT_LOG", e);
        }
    }

}
