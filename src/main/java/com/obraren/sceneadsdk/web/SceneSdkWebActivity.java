/*
 * Web page whose layout is built in code: an optional title, a horizontal progress bar and a
 * WebView filling the rest. Each part is configured from Intent extras that start() writes.
 * JavaScript and DOM storage are on, back can step through WebView history when requested, and the
 * WebView is destroyed along with the activity.
 */
package com.obraren.sceneadsdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * SDK 的网页页面：标题栏、全屏、页面内返回与加载进度按启动参数决定
 */
public class SceneSdkWebActivity extends Activity {

    /**
     * These strings are shared by start and onCreate; if the two ever differ, onCreate silently
     * falls back to its defaults.
     */
    public static final String KEY_URL = "htmlUrl";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SHOW_TITLE = "showTitle";
    public static final String KEY_FULL_SCREEN = "isFullScreen";
    public static final String KEY_CONTROL_PAGE_BACK = "controlPageBack";
    public static final String KEY_SHOW_PROGRESS_BAR = "showProgressBar";

    private WebView mWebView;
    private boolean mControlPageBack;

    public static void start(Context context, String url, String title, boolean showTitle, boolean fullScreen,
                             boolean controlPageBack, boolean showProgressBar) {
        Intent intent = new Intent(context, SceneSdkWebActivity.class)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_SHOW_TITLE, showTitle)
                .putExtra(KEY_FULL_SCREEN, fullScreen)
                .putExtra(KEY_CONTROL_PAGE_BACK, controlPageBack)
                .putExtra(KEY_SHOW_PROGRESS_BAR, showProgressBar);
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs first and removes
        // the default title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Absent extras give these defaults: full screen off, title on, page-controlled back off,
        // progress bar off.
        if (intent.getBooleanExtra(KEY_FULL_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mControlPageBack = intent.getBooleanExtra(KEY_CONTROL_PAGE_BACK, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra(KEY_SHOW_TITLE, true)) {
            TextView title = new TextView(this);
            title.setText(intent.getStringExtra(KEY_TITLE));
            title.setTextColor(Color.BLACK);
            title.setTextSize(17);
            title.setGravity(Gravity.CENTER);
            // setTextSize(17) is in sp, but these paddings are raw pixels, so the title bar's
            // height varies with screen density.
            title.setPadding(0, 24, 0, 24);
            root.addView(title);
        }
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(intent.getBooleanExtra(KEY_SHOW_PROGRESS_BAR, false) ? View.VISIBLE : View.GONE);
        root.addView(progressBar);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing shows the bar again, so after the first finished page it stays hidden
                // through later navigation.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Height 0 with weight 1 gives the WebView all the height left after the title and the
        // bar.
        root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        mWebView.loadUrl(intent.getStringExtra(KEY_URL));
    }

    @Override
    public void onBackPressed() {
        // 由页面控制返回时先在页面内后退
        if (mControlPageBack && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        // Without page control, or with no history left, back finishes the activity as usual.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy to free WebView resources; mWebView must not be used
        // afterwards.
        mWebView.destroy();
        super.onDestroy();
    }
}
