/*
 * Wraps Glide to load a URL into an ImageView, center-cropped, applying a placeholder only when
 * its id is not 0.
 */
package com.sytemex.player.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 图片加载
 */
object GlideUtils {

    /**
     * 居中裁剪加载图片
     *
     * @param placeholder 占位图资源 id，0 为不用
     */
    fun loadImageCenterCrop(context: Context, url: String, imageView: ImageView, placeholder: Int) {
        // 页面已销毁时不再加载
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            // Glide.with rejects a destroyed Activity, so returning early also avoids that error.
            return
        }
        var request = Glide.with(context).load(url).centerCrop()
        if (placeholder != 0) {
            request = request.placeholder(placeholder)
        }
        request.into(imageView)
    }
}
