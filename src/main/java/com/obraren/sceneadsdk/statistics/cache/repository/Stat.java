/*
 * Room entity for table "stat", one row per cached event. The two flags give its state: both false
 * means waiting, uploadEnable alone means in flight, and uploadSuccess means sent. sessionId is
 * the primary key under StatDao's REPLACE inserts, so a second row with the same id overwrites the
 * first.
 */
package com.obraren.sceneadsdk.statistics.cache.repository;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 缓存的一条统计事件
 */
@Entity(tableName = "stat")
public class Stat {

    /**
     * 数据库唯一标识，入库前生成
     */
    @PrimaryKey
    @NonNull
    public String sessionId = "";

    public String eventName;

    /**
     * 事件参数的 JSON 文本
     */
    public String content;

    /**
     * Sort key for StatDao.getWaitUpload, which returns smaller values first.
     */
    public long statCacheTime;

    /**
     * 上传中
     */
    public boolean uploadEnable;

    /**
     * 已上传成功
     */
    public boolean uploadSuccess;

    @NonNull
    @Override
    public String toString() {
        return "Stat{sessionId=" + sessionId + ", eventName=" + eventName + ", content=" + content
                + ", statCacheTime=" + statCacheTime + ", uploadEnable=" + uploadEnable
                + ", uploadSuccess=" + uploadSuccess + '}';
    }
}
