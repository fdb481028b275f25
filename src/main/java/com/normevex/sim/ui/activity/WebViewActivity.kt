/*
 * Shows a web page whose URL and title come from the "h5Url" and "h5Title" extras, under a title
 * bar whose back button closes the screen. An empty or missing title falls back to the app name,
 * while a missing URL throws at the !! in init. The WebView gets JavaScript, DOM storage, pinch
 * zoom without on-screen controls and default caching. It then loads the URL with plain clients,
 * so links open inside the view.
 */
package com.normevex.sim.ui.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.normevex.sim.R
import com.sytemex.player.base.BaseActivity
import com.sytemex.player.ui.view.TitleBar
import kotlinx.android.synthetic.main.activity_service_list.*

class WebViewActivity : BaseActivity(), TitleBar.OnBackClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_service_list
    }

    override fun init(savedInstanceState: Bundle?) {
        val h5Url = intent.getStringExtra("h5Url")
        var h5Title = intent.getStringExtra("h5Title")
        val titleBar = findViewById<TitleBar>(R.id.tb_title)
        titleBar.setOnBackClickListener(this)
        titleBar?.let {
            if (TextUtils.isEmpty(h5Title)) {
                h5Title = getString(R.string.app_name)
            }
            // The title is never empty here, because the check above replaced an empty or null
            // title with the app name.
            it.setTitle(h5Title!!)
        }
        initWebView(h5Url!!)
    }

    override fun onBackClick() {
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(url: String) {
        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        // Wide viewport together with overview mode fits the page to the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true // 适应屏幕大小

        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setSupportMultipleWindows(false)
        webSettings.databaseEnabled = true
        webSettings.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from API 21. NEVER_ALLOW keeps https pages from loading
            // http resources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web_view.webChromeClient = WebChromeClient()
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(url)
    }
}
