/*
 * Customer-service page with a title bar whose back button finishes the activity, and a WebView
 * that loads the URL from UrlMgr.
 */
package com.normevex.sim.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.normevex.sim.R
import com.sytemex.player.base.BaseActivity
import com.sytemex.player.common.UrlMgr
import com.sytemex.player.ui.view.TitleBar

/**
 * 客服页
 */
class CustomerServiceActivity : BaseActivity(), TitleBar.OnBackClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_service_list
    }

    override fun init(savedInstanceState: Bundle?) {
        val titleBar = findViewById<TitleBar>(R.id.tb_title)
        titleBar.setTitle("客服")
        titleBar.setOnBackClickListener(this)
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to an external browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(UrlMgr.getCustomerServiceUrl())
    }

    override fun onBackClick() {
        finish()
    }
}
