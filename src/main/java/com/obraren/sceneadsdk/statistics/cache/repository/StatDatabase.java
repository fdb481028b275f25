/*
 * Room database for the Stat table at schema version 1, built lazily and only once under
 * double-checked locking as file "scenesdk_stat.db".
 */
package com.obraren.sceneadsdk.statistics.cache.repository;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

/**
 * 统计缓存数据库
 */
@Database(entities = {Stat.class}, version = 1, exportSchema = false)
public abstract class StatDatabase extends RoomDatabase {

    private static volatile StatDatabase sInstance;

    public abstract StatDao statDao();

    static StatDatabase getInstance() {
        if (sInstance == null) {
            synchronized (StatDatabase.class) {
                if (sInstance == null) {
                    // Uses SceneAdSdk.getApplication(), so the SDK must hold its Application
                    // before the first database access.
                    sInstance = Room.databaseBuilder(SceneAdSdk.getApplication(), StatDatabase.class,
                            "scenesdk_stat.db").build();
                }
            }
        }
        return sInstance;
    }
}
