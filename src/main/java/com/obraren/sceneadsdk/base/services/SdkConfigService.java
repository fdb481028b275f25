/*
 * Counts ad shows and clicks per day in the multi-process MMKV store named scenesdkother, using
 * one key per counter per day. The key suffix is the number of whole UTC days since the epoch.
 * Counts therefore restart at UTC midnight, not local midnight, and keys from earlier days stay in
 * the store.
 */
package com.obraren.sceneadsdk.base.services;

import android.content.Context;
import android.text.format.DateUtils;

import com.obraren.sceneadsdk.base.utils.MMKVUtils;
import com.tencent.mmkv.MMKV;

/**
 * 当天的广告展示、点击次数，存于 MMKV
 */
public class SdkConfigService implements ISdkConfigService {

    private static final String KEY_SHOW = "sdk_config_ad_show_times_";
    private static final String KEY_CLICK = "sdk_config_ad_click_times_";

    private static MMKV mmkv() {
        return MMKVUtils.mmkvWithID("scenesdkother");
    }

    private static String today() {
        // Example: 1,700,000,000,000 ms / 86,400,000 = 19675.9, which truncates to the suffix
        // 19675.
        return String.valueOf(System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * SDK 未取得定位，城市未知
     */
    @Override
    public String getCity() {
        return "";
    }

    @Override
    public int getAdShowTimes(Context context) {
        // The count is stored as a long and narrowed to int. The Context is not used.
        return (int) mmkv().getLong(KEY_SHOW + today(), 0);
    }

    @Override
    public int getAdClickTimes(Context context) {
        return (int) mmkv().getLong(KEY_CLICK + today(), 0);
    }

    public static void recordAdShow() {
        String key = KEY_SHOW + today();
        // A missing key counts as 0, so the first record of a day stores 1.
        mmkv().putLong(key, mmkv().getLong(key, 0) + 1);
    }

    public static void recordAdClick() {
        String key = KEY_CLICK + today();
        mmkv().putLong(key, mmkv().getLong(key, 0) + 1);
    }
}
