/*
 * Opens in-app activity pages through SceneAdSdk: each to* helper builds a fixed JSON-style
 * parameter string naming the page type and its options, then passes it to launchSceneSdkPage,
 * which launches it with the application context from Utils.getApp().
 */
package com.sytemex.player.utils

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import com.sytemex.player.common.UrlMgr

/**
 * 火迅相关util
 */
class AdUtils {
    companion object {
        /**
         * 启动大转盘
         */
        @JvmStatic
        fun toWheel() {
            val jsonParam = "{type: 'wheel', param:{autoRun: false}}"
            launchSceneSdkPage(jsonParam)
        }

        /**
         * 成语答题
         */
        @JvmStatic
        fun toIdiomAnswer() {
            val jsonParam = "{type: \"idiom_answer\"}"
            launchSceneSdkPage(jsonParam)
        }

        /**
         * 幸运反转
         */
        @JvmStatic
        fun toLuckReversal() {
            val jsonParam = "{type: \"luckReversal\"}"
            launchSceneSdkPage(jsonParam)
        }

        /**
         * 幸运砸金蛋
         */
        @JvmStatic
        fun toGoldenEgg() {
            val jsonParam =
                "{\"type\":\"webview\",\"param\":{\"title\":\"幸运砸金蛋\",\"htmlUrl\":\"https://game.example/show.htm?app_key=YOUR_APP_KEY\",\"controlPageBack\":true,\"showProgressBar\":false}}"
            launchSceneSdkPage(jsonParam)
        }

        @JvmStatic
        fun toNewIdiomAnswer() {
            // The page URL is read from UrlMgr on every call and placed into a full-screen webview
            // page with its title hidden.
            val jsonParam =
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"${UrlMgr.getIdiomAnswerUrl()}\",\"showTitle\":false}}"
            launchSceneSdkPage(jsonParam)
        }

        /**
         * 启动火迅激励页面
         */
        @JvmStatic
        fun launchSceneSdkPage(jsonStr: String?) {
            // Null or empty parameters are ignored, so nothing launches and no error is reported.
            if (!jsonStr.isNullOrEmpty()) {
                SceneAdSdk.launch(Utils.getApp(), jsonStr)
            }
        }
    }

}
