/*
 * Base for the integration checks that collect results into three lists: current versions,
 * recommended versions and other log entries. Checks form a chain in which one root, created with
 * a null parent, owns the lists. Every check created with a parent leaves its own lists null and
 * forwards each set call to that parent. Subclasses implement check and defaultTag, and may
 * override getHintUrl and getNewVersion, which feed the "not integrated" and recommended-version
 * messages.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

abstract class BaseCheck {

    /**
     * Null only for the root; a non-null value marks this check as a child whose results go to the
     * parent.
     */
    private final BaseCheck mBaseCheck;

    List<CheckResult> mVersion;
    List<CheckResult> mNewVersion;
    List<CheckResult> mOther;

    BaseCheck(BaseCheck baseCheck) {
        mBaseCheck = baseCheck;
        // Only the root allocates the lists, so a child must never touch mVersion, mNewVersion or
        // mOther directly.
        if (baseCheck == null) {
            mVersion = new ArrayList<>();
            mNewVersion = new ArrayList<>();
            mOther =  new ArrayList<>();
        }
    }

    /**
     * Each set method stores on the root or delegates upward, so results from all checks end up in
     * one shared set of lists.
     */
    void setVersion(String moduleName, String version) {
        if (mBaseCheck == null) {
            CheckResult result = new CheckResult();
            result.tag = moduleName;
            result.message = version;
            mVersion.add(result);
        } else {
            mBaseCheck.setVersion(moduleName, version);
        }
    }

    void setNewVersion(String moduleName, String newVersion) {
        if (mBaseCheck == null) {
            CheckResult result = new CheckResult();
            result.tag = moduleName;
            result.message = newVersion;
            mNewVersion.add(result);
        } else {
            mBaseCheck.setNewVersion(moduleName, newVersion);
        }
    }

    void setLog(String moduleName, String log) {
        if (mBaseCheck == null) {
            CheckResult result = new CheckResult();
            result.tag = moduleName;
            result.message = log;
            mOther.add(result);
        } else {
            mBaseCheck.setLog(moduleName, log);
        }
    }

    /**
     * Entries with a code, for example 100 for a pass and -1 for a problem, are the module
     * verdicts that the root logs apart from plain config lines.
     */
    void setLog(String moduleName, int code, String hint) {
        if (mBaseCheck == null) {
            CheckResult result = new CheckResult();
            result.tag = moduleName;
            result.code = code;
            result.message = hint;
            mOther.add(result);
        } else {
            mBaseCheck.setLog(moduleName, code, hint);
        }
    }

    /**
     * 检查
     */
    public abstract void check(Context context);

    /**
     * 默认tag
     */
    abstract String defaultTag();

    /**
     * 相关接入文档地址
     */
     String getHintUrl() {
         return "";
    }

    /**
     * 最新的版本信息
     */
    String getNewVersion() {
        return "";
    }

    /**
     * Records a "not integrated" version entry and appends the hint URL when a subclass gives one;
     * with the default empty URL only "未接入" is stored.
     */
    void setNoVersion(String tag) {
        String hint;
        if (TextUtils.isEmpty(getHintUrl())) {
            hint = "未接入";
        } else {
            hint = "未接入, 详情 " + getHintUrl();
        }
        setVersion(tag, hint);
    }

    /**
     * Always files under defaultTag(); an empty hint, as from the default getNewVersion(), records
     * nothing.
     */
    void setNewVersion(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        String hintUrl;
        if (TextUtils.isEmpty(getHintUrl())) {
            hintUrl = "";
        } else {
            hintUrl = ", 详情 " + getHintUrl();
        }
        setNewVersion(defaultTag(), hint + hintUrl);
    }

    /**
     * 反射获取对应模块的版本信息，模块参数类名固定为BuildConfig
     *
     * @param BuildConfigClassName 完整的参数类名
     * @return 如果没有这个参数类名，返回null
     */
    AdReflectVersionUtils.VersionInfo reflectBuildConfig(String BuildConfigClassName) {
        // Reads the static VERSION_CODE and VERSION_NAME fields, hence get(null). A missing class,
        // a missing field or a failed cast all land in the catch and give null, which callers
        // treat as "module not present".
        AdReflectVersionUtils.VersionInfo versionInfo = new AdReflectVersionUtils.VersionInfo();
        try {
            Class<?> aClass = Class.forName(BuildConfigClassName);
            Field version_code = aClass.getDeclaredField("VERSION_CODE");
            Field version_name = aClass.getDeclaredField("VERSION_NAME");
            version_code.setAccessible(true);
            version_name.setAccessible(true);
            Object codeObj = version_code.get(null);
            Object nameObj = version_name.get(null);
            versionInfo.mVersionCode = (Integer) codeObj;
            versionInfo.mVersionName = (String) nameObj;
            return versionInfo;
        } catch (Exception e) {
        }
        return null;
    }
}
