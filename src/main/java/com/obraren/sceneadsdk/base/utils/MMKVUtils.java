/*
 * Opens named MMKV stores in multi-process mode. MMKV is initialised once, with the app context,
 * before the first store is opened.
 */
package com.obraren.sceneadsdk.base.utils;

import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

/**
 * MMKV 实例获取，首次使用时初始化，多进程模式
 */
public class MMKVUtils {

    private static boolean sInit;

    public static MMKV mmkvWithID(String id) {
        // The lock makes sure that concurrent first callers initialise MMKV only once.
        synchronized (MMKVUtils.class) {
            if (!sInit) {
                MMKV.initialize(Utils.getApp());
                sInit = true;
            }
        }
        return MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }
}
