/*
 * Holds the settings handed to SceneAdSdk.init: product id, debug flag, integrator callbacks,
 * feature switches and an id or key for each ad platform. SceneAdSdk keeps this one object as
 * static state and reads from it later, for example the product id for request headers and the
 * logout hint when an account is dropped. Setters exist only for the product id, debug flag,
 * third-party statistics, the aid risk switch, the logout hint and the gdt and csj ids. The other
 * values are exposed through getters only. String and object fields read null until assigned, and
 * boolean fields read false.
 */
package com.obraren.sceneadsdk.adcore.core;

import com.obraren.sceneadsdk.adcore.core.listeners.IAidListener;
import com.obraren.sceneadsdk.adcore.logout.IBeforeLogoutHint;
import com.obraren.sceneadsdk.base.common.statistics.IThirdPartyStatistics;

import java.util.List;
import java.util.Map;

/**
 * SDK 初始化参数：产品 id、各广告源的媒体 id（空表示未配置）、功能开关与接入方回调
 */
public class SceneAdParams {

    /**
     * SceneAdSdk.getPrdid returns this value, and NetSeverUtils.getPheadJson puts it into every
     * common request header as prdid.
     */
    private String prdid;
    /**
     * init passes this value to LogUtils.setLogEnable before doing anything else, so it must be
     * set before init to take effect.
     */
    private boolean isDebug;
    private IThirdPartyStatistics thirdPartyStatistics;
    private boolean enableInnerAttribution;
    private boolean enableAidRiskManagement;
    private IAidListener aidListener;
    /**
     * SceneAdSdk.onUserLogout reads this just before it replaces the user manager; if it is null,
     * no integrator callback runs.
     */
    private IBeforeLogoutHint beforeLogoutHint;
    /**
     * 插件广告源的 id，按广告源名
     */
    private Map<String, List<String>> keysByAdSource;
    private String gdtAppId;
    private String csjAppId;
    private String csjMediationAppId;
    private String tongWanAppKey;
    private String adTalkAppKey;
    private String kuaiShouAppId;
    private String plbAppKey;
    private String hongYiAppId;
    private String oneWayAppId;
    private String baiduAppId;
    private String kleinAppId;
    private String mustangAppId;
    private String inmobiAppId;
    private String bingomobiAppId;
    private String iqiyiAppId;
    private String mobvistaAppId;
    private String mobvistaAppKey;
    private String sigmobAppId;
    private String sigmobAppKey;
    private String vloveplayerAppId;
    private String vloveplayerApiKey;
    private String mercuryMediaId;
    private String mercuryMediaKey;
    private String wangMaiAppKey;
    private String wangMaiApptoken;
    private String mobTechAppKey;
    private String mobTechAppSecret;
    private String tuiaAppKey;
    private String lockScreenContentId;
    private String umAppKey;
    private String umAppSecret;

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

    public boolean isEnableInnerAttribution() {
        return enableInnerAttribution;
    }

    public boolean isEnableAidRiskManagement() {
        return enableAidRiskManagement;
    }

    public void setEnableAidRiskManagement(boolean enableAidRiskManagement) {
        this.enableAidRiskManagement = enableAidRiskManagement;
    }

    public IAidListener getAidListener() {
        return aidListener;
    }

    public IBeforeLogoutHint getBeforeLogoutHint() {
        return beforeLogoutHint;
    }

    public void setBeforeLogoutHint(IBeforeLogoutHint beforeLogoutHint) {
        this.beforeLogoutHint = beforeLogoutHint;
    }

    /**
     * This is null-safe when no map was set. It returns null both when the map is missing and when
     * the source has no entry, so a caller cannot tell those two cases apart.
     */
    public List<String> getKeysByAdSource(String source) {
        return keysByAdSource != null ? keysByAdSource.get(source) : null;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public String getCsjAppId() {
        return csjAppId;
    }

    public void setCsjAppId(String csjAppId) {
        this.csjAppId = csjAppId;
    }

    public String getCsjMediationAppId() {
        return csjMediationAppId;
    }

    public String getTongWanAppKey() {
        return tongWanAppKey;
    }

    public String getAdTalkAppKey() {
        return adTalkAppKey;
    }

    public String getKuaiShouAppId() {
        return kuaiShouAppId;
    }

    public String getPlbAppKey() {
        return plbAppKey;
    }

    public String getHongYiAppId() {
        return hongYiAppId;
    }

    public String getOneWayAppId() {
        return oneWayAppId;
    }

    public String getBaiduAppId() {
        return baiduAppId;
    }

    public String getKleinAppId() {
        return kleinAppId;
    }

    public String getMustangAppId() {
        return mustangAppId;
    }

    public String getInmobiAppId() {
        return inmobiAppId;
    }

    public String getBingomobiAppId() {
        return bingomobiAppId;
    }

    public String getIqiyiAppId() {
        return iqiyiAppId;
    }

    public String getMobvistaAppId() {
        return mobvistaAppId;
    }

    public String getMobvistaAppKey() {
        return mobvistaAppKey;
    }

    public String getSigmobAppId() {
        return sigmobAppId;
    }

    public String getSigmobAppKey() {
        return sigmobAppKey;
    }

    public String getVloveplayerAppId() {
        return vloveplayerAppId;
    }

    public String getVloveplayerApiKey() {
        return vloveplayerApiKey;
    }

    public String getMercuryMediaId() {
        return mercuryMediaId;
    }

    public String getMercuryMediaKey() {
        return mercuryMediaKey;
    }

    public String getWangMaiAppKey() {
        return wangMaiAppKey;
    }

    public String getWangMaiApptoken() {
        return wangMaiApptoken;
    }

    public String getMobTechAppKey() {
        return mobTechAppKey;
    }

    public String getMobTechAppSecret() {
        return mobTechAppSecret;
    }

    public String getTuiaAppKey() {
        return tuiaAppKey;
    }

    public String getLockScreenContentId() {
        return lockScreenContentId;
    }

    public String getUmAppKey() {
        return umAppKey;
    }

    public String getUmAppSecret() {
        return umAppSecret;
    }
}
