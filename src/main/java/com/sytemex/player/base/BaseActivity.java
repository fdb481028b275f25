/*
 * Base for the app's activities. onCreate sets the content view from getLayoutId and then calls
 * init with the saved state. onResume and onPause report session start and end to MobclickAgent.
 * The toast helpers drop empty text and skip showing when the activity is finishing or destroyed.
 */
package com.sytemex.player.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import me.drakeet.support.toast.ToastCompat;

/**
 * 所有界面的基类
 **/
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning -1 lets a subclass build its own view in init, which still runs after
        // super.onCreate.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * 绑定视图
     *
     * @return
     */
    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void toast(String str) {
        // A toast is shown only while the window is alive and the text is non-empty.
        if (!isFinishing() && !isDestroyed() && !TextUtils.isEmpty(str)) {
            ToastCompat.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    protected void toast(int id) {
        // The resource goes through getString, so an empty string resource is dropped by the check
        // above.
        toast(getString(id));
    }

    /**
     * @return 界面标识, 即类的简单名称
     */
    public String getIdentificationTag() {
        // Classes in different packages that share a simple name get the same tag.
        return getClass().getSimpleName();
    }

    public Activity getActivity(){
        return this;
    }
}
