/*
 * Opens WebViewActivity with the URL and title passed as extras.
 */
package com.normevex.sim.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.normevex.sim.ui.activity.WebViewActivity

/**
 * 页面跳转
 */
object JumpUtils {

    /**
     * 打开网页页面
     */
    fun JumpWebViewActivity(context: Context, url: String, title: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("h5Url", url)
        intent.putExtra("h5Title", title)
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task or Android throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
