/*
 * Statistics record for one ad loader. Four identity fields are fixed at construction; session,
 * waiting, pool ecpm and creative details are set later. toJson flattens all of them into one
 * snake_case JSONObject.
 */
package com.obraren.sceneadsdk.adcore.ad.statistics.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 AdLoader 的统计信息
 */
public class StatisticsAdBean {

    private final String adPosition;
    private final String adPlatform;
    private final String placementId;
    private final int adType;
    private String sessionId;
    /**
     * Reported as stratify_best_waiting; stays 0 until set.
     */
    private long stratifyBestWaiting;
    /**
     * Reported as ad_pool_cache_placement_ecpm next to win_ad_pool_cache_placement_ecpm; both stay
     * 0.0 when unset.
     */
    private double adPoolCachePlacementEcpm;
    private double winAdPoolCachePlacementEcpm;
    private String adAppName;
    private String adAppDeveloperName;
    private String adAppPackageName;
    private String adDesc;
    private String adTitle;

    /**
     * adType is an int, so it always appears in the JSON, unlike the String identity fields when
     * they are null.
     */
    public StatisticsAdBean(String adPosition, String adPlatform, String placementId, int adType) {
        this.adPosition = adPosition;
        this.adPlatform = adPlatform;
        this.placementId = placementId;
        this.adType = adType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStratifyBestWaiting(long stratifyBestWaiting) {
        this.stratifyBestWaiting = stratifyBestWaiting;
    }

    public void setAdPoolCachePlacementEcpm(double ecpm) {
        this.adPoolCachePlacementEcpm = ecpm;
    }

    public void setWinAdPoolCachePlacementEcpm(double ecpm) {
        this.winAdPoolCachePlacementEcpm = ecpm;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = adAppName;
    }

    public void setAdAppDeveloperName(String adAppDeveloperName) {
        this.adAppDeveloperName = adAppDeveloperName;
    }

    public void setAdAppPackageName(String adAppPackageName) {
        this.adAppPackageName = adAppPackageName;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // On org.json, putting a null String removes the name, so unset text fields are simply
            // absent from the result.
            json.put("ad_position", adPosition)
                    .put("ad_platform", adPlatform)
                    .put("placement_id", placementId)
                    .put("ad_type", adType)
                    .put("session_id", sessionId)
                    .put("stratify_best_waiting", stratifyBestWaiting)
                    .put("ad_pool_cache_placement_ecpm", adPoolCachePlacementEcpm)
                    .put("win_ad_pool_cache_placement_ecpm", winAdPoolCachePlacementEcpm)
                    .put("ad_app_name", adAppName)
                    .put("ad_app_developer_name", adAppDeveloperName)
                    .put("ad_app_package_name", adAppPackageName)
                    .put("ad_desc", adDesc)
                    .put("ad_title", adTitle);
        } catch (JSONException ignored) {
        }
        // put(double) throws for NaN or infinite values; the chain then stops at that key, and the
        // JSON returned holds only the keys put before it.
        return json;
    }
}
