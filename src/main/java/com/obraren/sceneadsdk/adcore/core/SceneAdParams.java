package com.obraren.sceneadsdk.adcore.core;

import com.obraren.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

/**
 * SDK 初始化参数
 */
public class SceneAdParams {

    private String prdid;
    private boolean isDebug;
    private IThirdPartyStatistics thirdPartyStatistics;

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

    public IThirdPartyStatistics getThirdPartyStatistics() {
        return thirdPartyStatistics;
    }

    public void setThirdPartyStatistics(IThirdPartyStatistics thirdPartyStatistics) {
        this.thirdPartyStatistics = thirdPartyStatistics;
    }
}
