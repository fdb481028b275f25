/*
 * Root of the check chain and the entry point callers use. Its constructor builds seven checks,
 * each with this object as parent, so all their results go into this object's lists. check runs
 * them in list order and then prints the lists through log(), but only in debug mode, after full
 * or pre-initialisation, and in the main process. The getters expose the same lists for display,
 * and because the lists are never cleared, each further check call appends another set of entries.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckImpl extends BaseCheck {

    /**
     * The order of this list sets the order of entries in the shared lists and the log.
     */
    private final List<BaseCheck> mChecks = new ArrayList<>();

    public static CheckImpl create() {
        return new CheckImpl();
    }

    private CheckImpl() {
        super(null);
        mChecks.add(new CheckImplContent(this));
        mChecks.add(new CheckImplSupport(this));
        mChecks.add(new CheckImplLS(this));
        mChecks.add(new CheckImplPush(this));
        mChecks.add(new CheckImplSceneAd(this));
        mChecks.add(new CheckImplWakeup(this));
        mChecks.add(new CheckImplOther(this));
    }

    @Override
    public void check(Context context) {
        // All three conditions must hold; otherwise nothing is collected and the lists stay empty.
        if (SceneAdSdk.isDebug()) {
            // SDK没有初始化，但是客户并没有调用任何功能这里不用检查了
            if (SceneAdSdk.hasSdkInit() || SceneAdSdk.isOnlyPreInit()) {
                if (SceneAdSdk.isMainProcess(context)) {
                    for (BaseCheck check : mChecks) {
                        check.check(context);
                    }
                    log();
                }
            }
        }

    }

    /**
     * Prints three sections: versions, then mOther split in two by code. The recommended-version
     * list is not printed here.
     */
    void log() {
        LogUtils.logd("scene_checkResult", "===== 当前接入信息 =====");
        for (CheckResult result : mVersion) {
            if (TextUtils.isEmpty(result.tag)) {
                LogUtils.logd("scene_checkResult", result.message);
            } else {
                LogUtils.logd("scene_checkResult", result.tag + "当前版本:" + result.message);
            }
        }

        LogUtils.logd("scene_check", "===== 其他配置信息 =====");
        for (CheckResult result : mOther) {
            // Entries whose code is Integer.MIN_VALUE are printed as config lines; entries from
            // setLog with a real code go to the evaluation section below.
            if (result.code != Integer.MIN_VALUE) {
                continue;
            }
            if (TextUtils.isEmpty(result.tag)) {
                LogUtils.logd("scene_check", result.message);
            } else {
                LogUtils.logd("scene_check", result.tag + ":" + result.message);
            }
        }

        LogUtils.logd("scene_checkResult", "===== 模块评价 =====");
        for (CheckResult result : mOther) {
            if (result.code == Integer.MIN_VALUE) {
                continue;
            }
            if (TextUtils.isEmpty(result.tag)) {
                LogUtils.logd("scene_checkResult", result.message);
            } else {
                LogUtils.logd("scene_checkResult", result.tag + ":" + result.message);
            }
        }


    }

    /**
     * The root records nothing under its own tag.
     */
    @Override
    String defaultTag() {
        return null;
    }

    public  List<CheckResult> getVersionInfo() {
        return mVersion;
    }

    public  List<CheckResult> getNewVersionInfo() {
        return mNewVersion;
    }

    public List<CheckResult> getOtherInfo() {
        return mOther;
    }
}
