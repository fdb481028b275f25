/*
 * Room generates the method bodies, and getInstance goes through the StatDatabase singleton. Rows
 * move from waiting to in flight through updateIsUpload, then to sent through uploadSuccess, after
 * which deleteSuccess removes them. updateUnSuccess returns in-flight rows not marked sent to
 * waiting, so getWaitUpload picks them up again.
 */
package com.obraren.sceneadsdk.statistics.cache.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * 统计缓存表的 Room 访问：待上传（uploadEnable、uploadSuccess 均为假）、上传中、上传成功
 */
@Dao
public abstract class StatDao implements IStatDao {

    public static IStatDao getInstance() {
        return getInstanceDatabase().statDao();
    }

    public static StatDatabase getInstanceDatabase() {
        return StatDatabase.getInstance();
    }

    /**
     * REPLACE means inserting a Stat whose sessionId already exists overwrites that row, flags
     * included.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWaitUpload(Stat entity);

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertWaitUpload(List<Stat> entities);

    @Override
    @Query("DELETE FROM stat WHERE uploadSuccess = 1")
    public abstract void deleteSuccess();

    /**
     * Oldest statCacheTime first; getWaitUploadCount counts the same set of rows.
     */
    @Override
    @Query("SELECT * FROM stat WHERE uploadEnable = 0 AND uploadSuccess = 0 ORDER BY statCacheTime")
    public abstract List<Stat> getWaitUpload();

    @Override
    @Query("UPDATE stat SET uploadEnable = 0 WHERE uploadEnable = 1 AND uploadSuccess = 0")
    public abstract void updateUnSuccess();

    @Override
    @Query("UPDATE stat SET uploadEnable = 1 WHERE sessionId IN (:statIds)")
    public abstract void updateIsUpload(List<String> statIds);

    @Override
    @Query("UPDATE stat SET uploadSuccess = 1 WHERE sessionId IN (:statIds)")
    public abstract void uploadSuccess(List<String> statIds);

    @Override
    @Query("SELECT COUNT(*) FROM stat WHERE uploadEnable = 0 AND uploadSuccess = 0")
    public abstract int getWaitUploadCount();
}
