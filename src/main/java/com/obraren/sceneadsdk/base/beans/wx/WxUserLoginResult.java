/*
 * Mutable holder for the user fields a server returns after a login, query or bind: whether WeChat
 * and Alipay are bound, plus two timestamps. The flags read false and the timestamps read 0 until
 * a response is mapped in.
 */
package com.obraren.sceneadsdk.base.beans.wx;

/**
 * 登录、查询或绑定后服务器返回的用户信息
 */
public class WxUserLoginResult {

    private boolean bindWeixinFlag;
    private boolean bindAliFlag;
    /**
     * 服务器当前时间，毫秒
     */
    private long currentTimeStamp;
    /**
     * 用户创建时间，0 表示没有
     */
    private long ctime;

    public boolean isBindWeixinFlag() {
        return bindWeixinFlag;
    }

    public void setBindWeixinFlag(boolean bindWeixinFlag) {
        this.bindWeixinFlag = bindWeixinFlag;
    }

    public boolean isBindAliFlag() {
        return bindAliFlag;
    }

    public void setBindAliFlag(boolean bindAliFlag) {
        this.bindAliFlag = bindAliFlag;
    }

    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
