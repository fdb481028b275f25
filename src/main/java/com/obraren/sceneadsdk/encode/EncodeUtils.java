/*
 * Signs request headers with MD5 over text that ends in the shared secret. It also wraps AESUtils
 * for request bodies: encryption failures become an empty string, while decryption failures reach
 * the caller.
 */
package com.obraren.sceneadsdk.encode;

import com.obraren.sceneadsdk.base.ServerSettings;
import com.obraren.sceneadsdk.base.utils.device.Md5Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 请求头签名与请求体加解密
 */
public class EncodeUtils {

    /**
     * MD5 of the header's fields sorted by name ("k=v" joined by "&") and the secret
     */
    public static String generateSign(JSONObject header) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = header.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        // Sorting makes the signature independent of JSON key order: header {"b":2,"a":"x"} always
        // signs "a=x&b=2&key=" plus the secret, and an empty header signs only "key=" plus the
        // secret.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(header.opt(key)).append('&');
        }
        sb.append("key=").append(ServerSettings.signSecret);
        return Md5Utils.MD5Encode(sb.toString());
    }

    /**
     * 开放接口签名：只签产品 id 与时间戳
     */
    public static String generateOpenSign(JSONObject header) {
        // optString gives "" for a missing field, so a header without prdid signs
        // "prdid=&timestamp=..." instead of failing.
        return Md5Utils.MD5Encode("prdid=" + header.optString("prdid") + "&timestamp=" + header.optString("timestamp")
                + "&key=" + ServerSettings.signSecret);
    }

    /**
     * 加密失败时返回空串
     */
    public static String encryptAesBody(String body) {
        try {
            return AESUtils.encrypt(body);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptAesBody(String body) throws Exception {
        return AESUtils.decrypt(body);
    }
}
