/*
 * Keeps an offset between the server clock and the device clock, and adds it to device time. The
 * offset starts at 0.
 */
package com.obraren.sceneadsdk.base.utils;

/**
 * 以服务器时间校正的当前时间
 */
public class TimeCompat {

    private static volatile long sOffset;

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + sOffset;
    }

    /**
     * @param serverTime 服务器下发的时间戳，毫秒；不大于 0 时忽略
     */
    public static void updateCurrentTime(long serverTime) {
        if (serverTime > 0) {
            // Example: a server time of 1,000,500 against a device time of 1,000,000 gives an
            // offset of 500, so later reads run 500 ms ahead of the device.
            sOffset = serverTime - System.currentTimeMillis();
        }
    }
}
