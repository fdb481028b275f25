package com.obraren.sceneadsdk.adcore.core;

/**
 * SDK 初始化参数
 */
public class SceneAdParams {

    private String prdid;
    private boolean isDebug;

    public String getPrdid() {
        return prdid;
    }

    public void setPrdid(String prdid) {
        this.prdid = prdid;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
