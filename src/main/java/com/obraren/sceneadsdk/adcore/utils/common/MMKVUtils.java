/*
 * Delegates mmkvWithID to the base package's MMKVUtils, so both packages open the same store for a
 * given id.
 */
package com.obraren.sceneadsdk.adcore.utils.common;

import com.tencent.mmkv.MMKV;

/**
 * 与 base.utils.MMKVUtils 打开同一个实例
 */
public class MMKVUtils {

    public static MMKV mmkvWithID(String id) {
        return com.obraren.sceneadsdk.base.utils.MMKVUtils.mmkvWithID(id);
    }
}
