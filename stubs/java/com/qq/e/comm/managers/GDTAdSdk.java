package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the GDT (广点通) ad SDK's entry (an ad network, not rebuilt): it initialises with
 * any app id and hands out the manager whose buyer id goes into the server-side bid request.
 */
public final class GDTAdSdk {

    private static final GDTAdManger sManager = new GDTAdManger();
    private static String sAppId;

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static boolean isInitSuccess() {
        return !TextUtils.isEmpty(sAppId);
    }

    public static GDTAdManger getGDTAdManger() {
        return sManager;
    }

    public static final class GDTAdManger {

        /**
         * 本机在广点通的买方 id，进程内不变
         */
        private final String mBuyerId = UUID.randomUUID().toString();

        public String getBuyerId() {
            return mBuyerId;
        }
    }
}
