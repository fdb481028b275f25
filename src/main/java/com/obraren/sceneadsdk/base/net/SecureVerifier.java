/*
 * Adds an encrypted copy of the header's deviceId under signatureD. If deviceId is missing or
 * empty, the header is left unchanged.
 */
package com.obraren.sceneadsdk.base.net;

import android.text.TextUtils;

import com.obraren.sceneadsdk.encode.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备标识加密：加签后把 deviceId 加密写入 signatureD，加密请求据此不再明文发送 deviceId
 */
public class SecureVerifier {

    public static void SecureVerifyAdHead(JSONObject header) {
        String deviceId = header.optString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        try {
            // A JSONException from put is swallowed, so the header then just lacks signatureD.
            header.put("signatureD", EncodeUtils.encryptAesBody(deviceId));
        } catch (JSONException ignored) {
        }
    }
}
