/*
 * Data bean that fastjson fills from the global config response. Each field starts with a usable
 * default, so parts missing from the JSON keep zeros and empty maps.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.config;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局广告配置：按广告类型的缓存有效期与分层等待时间、广点通竞价模式与竞胜/竞败加价、动态下发的广告源 id
 */
public class GlobalConfigBean {

    /**
     * Keyed by ad type as a string; AdConfigCenter looks entries up with String.valueOf(adType).
     */
    private Map<String, ConfigsBean> configs = new HashMap<>();
    private int gdtBiddingMode;
    /**
     * Both prices default to zero, so the win and loss additions add nothing until configured.
     */
    private BigDecimal winPrice = BigDecimal.ZERO;
    private BigDecimal lossPrice = BigDecimal.ZERO;
    /**
     * Keyed by ad source type; AdConfigCenter copies the whole map into DynamicIdCache.
     */
    private Map<String, AdSourceIDConfig> dynamicIds = new HashMap<>();

    public Map<String, ConfigsBean> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<String, ConfigsBean> configs) {
        this.configs = configs;
    }

    public int getGdtBiddingMode() {
        return gdtBiddingMode;
    }

    public void setGdtBiddingMode(int gdtBiddingMode) {
        this.gdtBiddingMode = gdtBiddingMode;
    }

    public BigDecimal getWinPrice() {
        return winPrice;
    }

    public void setWinPrice(BigDecimal winPrice) {
        this.winPrice = winPrice;
    }

    public BigDecimal getLossPrice() {
        return lossPrice;
    }

    public void setLossPrice(BigDecimal lossPrice) {
        this.lossPrice = lossPrice;
    }

    public Map<String, AdSourceIDConfig> getDynamicIds() {
        return dynamicIds;
    }

    public void setDynamicIds(Map<String, AdSourceIDConfig> dynamicIds) {
        this.dynamicIds = dynamicIds;
    }

    public static class ConfigsBean {
        /**
         * 缓存有效期，分钟
         */
        public int expireTime = 30;
        /**
         * 每层的最佳等待时间，毫秒
         */
        public int overTime = 5000;
    }
}
