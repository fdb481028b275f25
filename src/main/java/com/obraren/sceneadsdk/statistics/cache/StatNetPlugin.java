/*
 * Single-method contract; a whole batch travels as one JSONObject body.
 */
package com.obraren.sceneadsdk.statistics.cache;

import org.json.JSONObject;

/**
 * 上传一批统计数据
 */
public interface StatNetPlugin {

    void request(JSONObject body);
}
