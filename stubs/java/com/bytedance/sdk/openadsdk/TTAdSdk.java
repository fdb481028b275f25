package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the CSJ ad SDK (an ad network, not rebuilt): it initialises with any app id and
 * hands out the loader, which fills or fails on the placement id (see TTAdNative).
 */
public final class TTAdSdk {

    private static boolean sInitSuccess;

    private TTAdSdk() {
    }

    public static void init(Context context, String appId) {
        sInitSuccess = !TextUtils.isEmpty(appId);
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    /**
     * The stand-in serves the same ads either way
     */
    public static void setPersonalEnable(boolean enable) {
    }

    public static TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
