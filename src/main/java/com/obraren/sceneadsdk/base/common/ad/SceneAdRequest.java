/*
 * Holds one ad position id. Entrance and source are fixed to empty strings, and getSceneAdIdInt
 * parses the id as a number.
 */
package com.obraren.sceneadsdk.base.common.ad;

/**
 * 一次广告请求：广告位及其页面来源
 */
public class SceneAdRequest {

    private final String mAdPositionId;
    private final String mActivityEntrance = "";
    private final String mActivitySource = "";

    public SceneAdRequest(String adPositionId) {
        mAdPositionId = adPositionId;
    }

    public String getAdPositionId() {
        return mAdPositionId;
    }

    /**
     * 数字广告位 id，非数字时为 0
     */
    public int getSceneAdIdInt() {
        try {
            return Integer.parseInt(mAdPositionId);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getActivityEntrance() {
        return mActivityEntrance;
    }

    public String getActivitySource() {
        return mActivitySource;
    }
}
