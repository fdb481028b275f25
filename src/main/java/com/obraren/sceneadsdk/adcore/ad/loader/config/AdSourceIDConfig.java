/*
 * Server-delivered id set for one ad source; toList gathers the non-empty ids in field order.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的广告源 id
 */
public class AdSourceIDConfig {

    public String appId;
    public String appKey;
    public String appSecret;

    /**
     * 非空的 id，依次为 appId、appKey、appSecret
     */
    public List<String> toList() {
        List<String> list = new ArrayList<>();
        for (String id : new String[]{appId, appKey, appSecret}) {
            // Null and empty strings are both skipped, so positions shift: with appKey empty,
            // appSecret becomes the second element.
            if (!TextUtils.isEmpty(id)) {
                list.add(id);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "AdSourceIDConfig{appId=" + appId + ", appKey=" + appKey + ", appSecret=" + appSecret + '}';
    }
}
