/*
 * Checks the Umeng wake-up module for a debug report. Presence is tested by loading the UMengSdk
 * class; if it is missing, no version is recorded and the check stops. Otherwise the installed and
 * expected versions are recorded. Then the SDK params and the UTDevice class are inspected, and
 * one log entry scored 100 or -1 sums up completeness.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

final class CheckImplWakeup extends BaseCheck {

    CheckImplWakeup(BaseCheck baseCheck) {
        super(baseCheck);
    }

    @Override
    String defaultTag() {
        return "友盟拉活Sdk";
    }

    @Override
    String getNewVersion() {
        return "2.0.0";
    }

    @Override
    public void check(Context context) {
        try {
            Class.forName("com.obraren.sceneadsdk.umeng.UMengSdk");
        } catch (ClassNotFoundException e) {
            setNoVersion(defaultTag());
            return;
        }
        AdReflectVersionUtils.VersionInfo versionInfo = reflectBuildConfig("com.obraren.sceneadsdk.umeng.BuildConfig");
        if (versionInfo != null) {
            setVersion(defaultTag(), versionInfo.mVersionName);
        }
        setNewVersion(getNewVersion());

        SceneAdParams params = SceneAdSdk.getParams();
        // Null params count as a missing key and secret, because the empty strings fail the
        // TextUtils.isEmpty tests below.
        String umAppKey = params == null ? "" : params.getUmAppKey();
        String umAppSecret = params == null ? "" : params.getUmAppSecret();
        boolean noKey = TextUtils.isEmpty(umAppKey);
        boolean noSecret = TextUtils.isEmpty(umAppSecret);
        boolean noDevice;
        try {
            Class.forName("com.ta.utdid2.device.UTDevice");
            noDevice = false;
        } catch (ClassNotFoundException e) {
            noDevice = true;
        }

        String errorLog = null;
        if (noKey || noSecret) {
            errorLog = "接入了友盟拉活模块, " + "但未配置初始化相关参数";
        }
        if (noDevice) {
            if (TextUtils.isEmpty(errorLog)) {
                errorLog = "接入了友盟拉活模块, " + "但接入模块不完善";
            } else {
                errorLog += ", 接入模块不完善";
            }
        }
        if (TextUtils.isEmpty(errorLog)) {
            setLog("拉活模块", 100, "完整性验证通过");
        } else {
            setLog("拉活模块", -1, errorLog);
        }
    }

}
