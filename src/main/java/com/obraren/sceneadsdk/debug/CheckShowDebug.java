/*
 * Runs the integration check when the page opens, then renders its three result lists as titled
 * sections in one plain-text dialog. check is called before any of the getters is read.
 */
package com.obraren.sceneadsdk.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.obraren.sceneadsdk.debug.check.CheckImpl;
import com.obraren.sceneadsdk.debug.check.CheckResult;

import java.util.List;

/**
 * 调试页：检查接入，展示各模块版本、最新版本与其他配置信息
 */
public class CheckShowDebug {

    private final Activity mActivity;

    public CheckShowDebug(Activity activity) {
        mActivity = activity;
    }

    public void showDebugPage() {
        CheckImpl checkImpl = CheckImpl.create();
        checkImpl.check(mActivity);
        StringBuilder text = new StringBuilder();
        append(text, "当前接入信息", checkImpl.getVersionInfo());
        append(text, "最新版本", checkImpl.getNewVersionInfo());
        append(text, "其他信息", checkImpl.getOtherInfo());
        new AlertDialog.Builder(mActivity)
                .setTitle("检查接入")
                .setMessage(text)
                .show();
    }

    private static void append(StringBuilder text, String title, List<CheckResult> results) {
        text.append("===== ").append(title).append(" =====\n");
        for (CheckResult result : results) {
            // A null or empty tag drops the prefix: tag "GDT" with message "1.0.0" gives
            // "GDT:1.0.0", while an empty tag gives just "1.0.0".
            if (!TextUtils.isEmpty(result.tag)) {
                text.append(result.tag).append(':');
            }
            text.append(result.message).append('\n');
        }
    }
}
