/*
 * Produces a debug menu entry whose click opens a dialog listing the product id, the temporary
 * channel, both app ids and the debug flag.
 */
package com.obraren.sceneadsdk.debug;

import android.app.Activity;
import android.app.AlertDialog;

import com.obraren.debugtools.model.DebugModel;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

/**
 * 调试页：当前 SDK 配置信息
 */
public class InformationDisplay {

    public static DebugModel getInformationDisplay(Activity activity) {
        // 取值在创建时，每次打开调试页重新创建
        SceneAdParams params = SceneAdSdk.getParams();
        String info = "产品id: " + SceneAdSdk.getPrdid()
                + "\n渠道: " + TestCommonUseProperties.getInstance().getProperties(TestCommonUseProperties.consts.TEMP_CHANNEL, "")
                + "\n穿山甲appId: " + (params == null ? "" : params.getCsjAppId())
                + "\n广点通appId: " + (params == null ? "" : params.getGdtAppId())
                + "\n调试模式: " + SceneAdSdk.isDebug();
        return DebugModel.newDebugModel(activity, "SDK信息", () ->
                new AlertDialog.Builder(activity)
                        .setTitle("SDK信息")
                        .setMessage(info)
                        .show());
    }
}
