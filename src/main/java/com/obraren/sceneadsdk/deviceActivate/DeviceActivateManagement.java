/*
 * Eagerly created singleton. The login flag is volatile, so a write on one thread becomes visible
 * to other threads. The natural-channel check returns a constant.
 */
package com.obraren.sceneadsdk.deviceActivate;

/**
 * 设备激活状态：登录状态与是否自然量渠道
 */
public class DeviceActivateManagement {

    private static final DeviceActivateManagement sInstance = new DeviceActivateManagement();

    private volatile boolean mHasLogin;

    public static DeviceActivateManagement getInstance() {
        return sInstance;
    }

    /**
     * 记录登录是否成功
     */
    public void setHasLogin(boolean hasLogin) {
        mHasLogin = hasLogin;
    }

    /**
     * 本版本不做激活归因，设备均按非自然量处理
     */
    public boolean isNatureChannel() {
        return false;
    }
}
