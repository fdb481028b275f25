package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the CSJ ad loader: a placement id listed in stubs/data/ad-network.json fills
 * with the eCPM (fen), title and image given there, after its delayMs; any other id fails with
 * code 20001. Answers arrive on the main thread.
 */
public class TTAdNative {

    public interface LoadListener {
        void onError(int code, String message);

        void onAdLoad(TTAd ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadAd(String codeId, LoadListener listener) {
        JSONObject fill = findFill(codeId);
        if (!TTAdSdk.isInitSuccess() || fill == null) {
            mHandler.post(() -> listener.onError(20001, "no ad fill for " + codeId));
            return;
        }
        TTAd ad = new TTAd(fill.optInt("ecpm"), fill.optString("title"), fill.optString("image"));
        mHandler.postDelayed(() -> listener.onAdLoad(ad), fill.optLong("delayMs"));
    }

    static JSONObject findFill(String placementId) {
        try {
            byte[] data = Files.readAllBytes(Paths.get("stubs/data/ad-network.json"));
            return new JSONObject(new String(data, StandardCharsets.UTF_8)).optJSONObject(placementId);
        } catch (Exception e) {
            return null;
        }
    }
}
