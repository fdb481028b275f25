/*
 * Turns an encrypted package list held in a JSON object into a list of StatPackage entries. The
 * "packageString" field is decrypted with AESUtils, the plain text is parsed as a JSON array, and
 * each object element gives one entry with a product name, package name and product id. The String
 * overload parses the outer JSON and hands off to the JSONObject overload. Malformed JSON, a
 * missing or empty field, a decrypt exception or an empty decrypt result all return null rather
 * than an empty list.
 */
package com.obraren.sceneadsdk.statistics.statpackage;

import android.text.TextUtils;

import com.obraren.sceneadsdk.encode.AESUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App包实体类
 *
 */
public final class StatPackage {

    private String packageName;
    private String appName;
    private String prdId;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPrdId() {
        return prdId;
    }

    private StatPackage() {
    }

    static List<StatPackage> parseToList(String packageInfoData) {
        try {
            return parseToList(new JSONObject(packageInfoData));
        } catch (JSONException e) {
            // Text that is not a JSON object ends here with null, the same result the other
            // failures give.
            return null;
        }
    }

    static List<StatPackage> parseToList(JSONObject packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        String packageString = packageInfo.optString("packageString");
        if (TextUtils.isEmpty(packageString)) {
            return null;
        }
        String dataDecrypt = null;
        try {
            dataDecrypt = AESUtils.decrypt(packageString);
        } catch (Exception e) {
        }
        // A decrypt exception is swallowed above and leaves dataDecrypt null, so it also ends in
        // this null return.
        if (TextUtils.isEmpty(dataDecrypt)) {
            return null;
        }
        try {
            JSONArray data = new JSONArray(dataDecrypt);
            List<StatPackage> list = new ArrayList<>(data.length());
            JSONObject packageData;
            for (int i = 0; i < data.length(); i++) {
                StatPackage statPackage = new StatPackage();
                packageData = data.optJSONObject(i);
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array; [{...}, 5] gives one entry.
                if (packageData == null) {
                    continue;
                }
                // optString returns "" for a missing key, so none of the three fields is ever
                // null.
                statPackage.appName = packageData.optString("prdName");
                statPackage.packageName = packageData.optString("appPackageName");
                statPackage.prdId = packageData.optString("prdid");
                list.add(statPackage);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
