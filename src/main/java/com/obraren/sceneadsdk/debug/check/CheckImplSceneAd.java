/*
 * Walks every CheckAdType and, for each, reads its BuildConfig by reflection to record either its
 * current version or "not integrated". It also records that type's recommended version when one is
 * set. At the end it writes a single ad-module verdict: 100 when every type was found, otherwise
 * -1 with a message naming each missing one.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;

import java.util.Arrays;
import java.util.List;

class CheckImplSceneAd extends BaseCheck {

    /**
     * Enum declaration order decides the order of the entries.
     */
    private final List<CheckAdType> mCheckAdTypes = Arrays.asList(CheckAdType.values());
    CheckImplSceneAd(BaseCheck baseCheck) {
        super(baseCheck);
    }

    public void check(Context context) {
        StringBuilder noVersionHints = new StringBuilder();
        for (CheckAdType checkAdType : mCheckAdTypes) {
            AdReflectVersionUtils.VersionInfo versionInfo = reflectBuildConfig(checkAdType.getBuildConfigClassName());
            String name = checkAdType.getName() + "Sdk";
            if (versionInfo == null) {
                setNoVersion(name);
                // Builds a comma-separated list of missing modules, with a trailing comma that is
                // removed at the end.
                noVersionHints.append("建议接入");
                noVersionHints.append(name);
                noVersionHints.append(',');
            } else {
                setVersion(name, versionInfo.getVersionName());
            }
            String newVersion = checkAdType.getVersion();
            if (TextUtils.isEmpty(newVersion)) {
                continue;
            }
            // Uses the two-argument overload so the entry is tagged with this ad type's name
            // instead of defaultTag(), which is null here.
            setNewVersion(name, newVersion);
        }


        if (TextUtils.isEmpty(noVersionHints)) {
            setLog("广告模块", 100, "接入全部广告源");
        } else {
            // Drops the last comma; with types A and B missing the message is "建议接入ASdk,建议接入BSdk".
            setLog("广告模块", -1,  noVersionHints.substring(0, noVersionHints.length() - 1));
        }

    }

    @Override
    String defaultTag() {
        return null;
    }
}
