/*
 * Builds a debug dialog in code with a position id field, Load and Show buttons and a status log.
 * Load discards any earlier AdWorker, creates one for the entered id, attaches a listener that
 * writes each ad event to the log and to logcat, then starts loading. Show asks the current worker
 * to display. Both buttons share mAdWorker, which is destroyed on every reload and when the dialog
 * is dismissed, so at most one worker is held at a time.
 */
package com.obraren.sceneadsdk.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obraren.sceneadsdk.adcore.ad.listener.SimpleAdListener;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 调试页：输入广告位id，加载并展示
 */
public class AdShowDebug {

    private static final String TAG = "xmscenesdk_AdShowDebug";

    private final Activity mActivity;
    private AdWorker mAdWorker;
    private TextView mStatusView;

    public AdShowDebug(Activity activity) {
        mActivity = activity;
    }

    public void showDebugPage() {
        EditText positionInput = new EditText(mActivity);
        positionInput.setHint("广告位id");
        Button loadButton = new Button(mActivity);
        loadButton.setText("加载");
        // The id is trimmed, so " 1001 " loads "1001", and an entry of only spaces counts as empty
        // in load.
        loadButton.setOnClickListener(v -> load(positionInput.getText().toString().trim()));
        Button showButton = new Button(mActivity);
        showButton.setText("展示");
        showButton.setOnClickListener(v -> show());
        // Created here because status writes into it; load and show are only reached through these
        // buttons, so the view exists by the time they run.
        mStatusView = new TextView(mActivity);

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(positionInput);
        layout.addView(loadButton);
        layout.addView(showButton);
        layout.addView(mStatusView);
        new AlertDialog.Builder(mActivity)
                .setTitle("广告展示测试")
                .setView(layout)
                .setOnDismissListener(dialog -> destroyAdWorker())
                .show();
    }

    private void load(String position) {
        if (TextUtils.isEmpty(position)) {
            status("请输入广告位id");
            return;
        }
        destroyAdWorker();
        status(position + " 加载中");
        mAdWorker = new AdWorker(mActivity, new SceneAdRequest(position), new AdWorkerParams());
        mAdWorker.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                status("加载成功");
            }

            @Override
            public void onAdFailed(String msg) {
                status("加载失败: " + msg);
            }

            @Override
            public void onAdClicked() {
                status("点击");
            }

            @Override
            public void onAdShowed() {
                status("展示");
            }

            @Override
            public void onAdShowFailed() {
                status("展示失败");
            }

            @Override
            public void onAdClosed() {
                status("关闭");
            }
        });
        mAdWorker.load();
    }

    private void show() {
        // Covers pressing Show before any Load; no load is started from here.
        if (mAdWorker == null) {
            status("请先加载");
            return;
        }
        mAdWorker.show(mActivity);
    }

    private void status(String msg) {
        LogUtils.logd(TAG, msg);
        mStatusView.append(msg + "\n");
    }

    private void destroyAdWorker() {
        if (mAdWorker != null) {
            mAdWorker.destroy();
            mAdWorker = null;
        }
    }
}
