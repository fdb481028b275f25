/*
 * Holds an ad position's strategy as two lists of code positions: bidding entries and layered
 * waterfall entries. AdLoader copies adId, property and thirdEcpm from an item when it is built.
 * It reads priorityS and weightL from the item on each call. After each show it checks
 * needRecordShowCount together with recordShowCountKey.
 */
package com.obraren.sceneadsdk.adcore.ad.data;

import java.util.ArrayList;

/**
 * 广告位策略：竞价组与分层瀑布流的代码位
 */
public class PositionConfigBean {

    private String stgId;
    private int adPositionType;
    /**
     * 展示次数限制对 ecpm 不低于该值的代码位生效，Integer.MAX_VALUE 表示未下发
     */
    private int ecpmLimit = Integer.MAX_VALUE;
    /**
     * Both lists start empty, so a config that sets neither iterates as empty; passing null to a
     * setter replaces that.
     */
    private ArrayList<PositionConfigItem> bidConfigs = new ArrayList<>();
    private ArrayList<PositionConfigItem> adConfig = new ArrayList<>();

    public String getStgId() {
        return stgId;
    }

    public void setStgId(String stgId) {
        this.stgId = stgId;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public void setAdPositionType(int adPositionType) {
        this.adPositionType = adPositionType;
    }

    public int getEcpmLimit() {
        return ecpmLimit;
    }

    public void setEcpmLimit(int ecpmLimit) {
        this.ecpmLimit = ecpmLimit;
    }

    public ArrayList<PositionConfigItem> getBidConfigs() {
        return bidConfigs;
    }

    public void setBidConfigs(ArrayList<PositionConfigItem> bidConfigs) {
        this.bidConfigs = bidConfigs;
    }

    public ArrayList<PositionConfigItem> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(ArrayList<PositionConfigItem> adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * 一个代码位
     */
    public static class PositionConfigItem {

        private String adPlatform;
        /**
         * 广告平台的代码位 id
         */
        private String adId;
        /**
         * Passed into AdLoader's statistics bean and into its show, click and video reports.
         */
        private int adType;
        /**
         * 分层，值变化即开始新的一层
         */
        private int priorityS;
        /**
         * 层内权重，小的优先
         */
        private int weightL;
        /**
         * Null is allowed here. AdLoader.getEcpm then falls back to the real-time price, or to 0
         * when there is none.
         */
        private Double thirdEcpm;
        /**
         * 5：服务端竞价
         */
        private int property;
        private int maxShowCount;
        /**
         * 展示次数的记录 key（人群ID-物理位/虚拟位ID-代码位），null 表示未配置限制
         */
        private String recordShowCountKey;
        /**
         * Being transient, this field is skipped by serialization and stays false until set in
         * code. When it is true, AdLoader.onAdShowed records a show under recordShowCountKey.
         */
        private transient boolean needRecordShowCount;

        public String getAdPlatform() {
            return adPlatform;
        }

        public void setAdPlatform(String adPlatform) {
            this.adPlatform = adPlatform;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        /**
         * AdLoader reads this through the item on every call, so changing it after a loader exists
         * changes what that loader reports.
         */
        public int getPriorityS() {
            return priorityS;
        }

        public void setPriorityS(int priorityS) {
            this.priorityS = priorityS;
        }

        public int getWeightL() {
            return weightL;
        }

        public void setWeightL(int weightL) {
            this.weightL = weightL;
        }

        public Double getThirdEcpm() {
            return thirdEcpm;
        }

        public void setThirdEcpm(Double thirdEcpm) {
            this.thirdEcpm = thirdEcpm;
        }

        public int getProperty() {
            return property;
        }

        /**
         * AdLoader copies this in its constructor, so setting it later does not change an existing
         * loader's pricing.
         */
        public void setProperty(int property) {
            this.property = property;
        }

        public int getMaxShowCount() {
            return maxShowCount;
        }

        public void setMaxShowCount(int maxShowCount) {
            this.maxShowCount = maxShowCount;
        }

        public String getRecordShowCountKey() {
            return recordShowCountKey;
        }

        /**
         * This is the key for AdConfigCenter.recordShowCount. It is used only when
         * needRecordShowCount is true, so a key without the flag records nothing.
         */
        public void setRecordShowCountKey(String recordShowCountKey) {
            this.recordShowCountKey = recordShowCountKey;
        }

        public boolean isNeedRecordShowCount() {
            return needRecordShowCount;
        }

        public void setNeedRecordShowCount(boolean needRecordShowCount) {
            this.needRecordShowCount = needRecordShowCount;
        }
    }
}
