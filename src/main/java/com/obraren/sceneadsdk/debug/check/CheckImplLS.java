/*
 * Checks the lock-screen module through the module service registry. An EmptyService means the
 * module is not integrated. When the module is enabled, it logs the configured content id and
 * gives a pass (100) or fail (-1) verdict depending on whether that id is set. When the module is
 * disabled it gives a -1 verdict.
 */
package com.obraren.sceneadsdk.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.services.IModuleLSService;
import com.obraren.sceneadsdk.base.services.ModuleService;

final class CheckImplLS extends BaseCheck {
    CheckImplLS(BaseCheck baseCheck) {
        super(baseCheck);
    }

    public void check(Context context) {
        IModuleLSService lockScreenService = ModuleService.getService(IModuleLSService.class);
        // The registry returns this placeholder type when the module is absent, so the check stops
        // after recording "not integrated".
        if (lockScreenService instanceof IModuleLSService.EmptyService) {
            setNoVersion(defaultTag());
            return;
        }
        if (lockScreenService.isEnable()) {
            setLog("锁屏设置", "开启");
            SceneAdParams params = SceneAdSdk.getParams();
            // Missing SDK params are treated like an empty id and so count as not configured.
            String id = params == null ? "" : params.getLockScreenContentId();
            if (TextUtils.isEmpty(id)) {
                setLog("锁屏内容Id", "未配置");
                setLog("锁屏模块", -1, "开启了但未配置内容Id");
            } else {
                setLog("锁屏内容Id", id);
                setLog("锁屏模块", 100, "完整性验证通过");
            }
        } else {
            setLog("锁屏设置", "关闭");
            setLog("锁屏模块", -1, "没有开启,建议确认是否关闭锁屏");
        }

    }

    @Override
    String getHintUrl() {
        return "http://dev.example/confluence/pages/viewpage.action?pageId=44359768";
    }

    @Override
    String defaultTag() {
        return "锁屏Sdk";
    }

    @Override
    String getNewVersion() {
        return "2.1.0";
    }
}
