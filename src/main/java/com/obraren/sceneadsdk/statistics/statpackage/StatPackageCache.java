/*
 * Keeps the app package list text and two timestamps, the last request and the last upload, in the
 * MMKV store with id "scenesdkother", each under its own key.
 */
package com.obraren.sceneadsdk.statistics.statpackage;

import com.tencent.mmkv.MMKV;
import com.obraren.sceneadsdk.base.utils.MMKVUtils;

/**
 * 应用包相关缓存
 *
 */

class StatPackageCache {
    private final MMKV mSp = MMKVUtils.mmkvWithID("scenesdkother");

    /**
     * 本地存放App列表数据
     *
     * @param data App列表数据
     */
    void savePackages(String data) {
        mSp.putString("stat_package_data", data);
    }

    /**
     * 获取本地缓存的APP列表数据
     *
     * @return
     */
    String getPackages() {
        // The "{}" default parses as a JSON object with no "packageString", so
        // StatPackage.parseToList returns null before anything has been saved.
        return mSp.getString("stat_package_data", "{}");
    }

    /**
     * 缓存请求App数据的时间
     *
     * @param time
     */
    void saveRequestTime(Long time) {
        // The Long is unboxed, so passing null throws NullPointerException.
        mSp.putLong("stat_package_get_time", time);
    }

    /**
     * 获取请求App数据的时间
     *
     * @return
     */
    Long getRequestTime() {
        // 0 means no request time has been stored yet.
        return mSp.getLong("stat_package_get_time", 0);
    }

    /**
     * 缓存上报App数据的时间
     *
     * @param uploadTime
     */
    void saveUploadTime(Long uploadTime) {
        // The Long is unboxed here too, so a null argument throws.
        mSp.putLong("stat_package_upload_time", uploadTime);
    }

    /**
     * 获取上报App数据的时间
     *
     * @return
     */
    Long getUploadTime() {
        return mSp.getLong("stat_package_upload_time", 0);
    }
}
