package com.obraren.antiaddictionsdk.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the anti-addiction sign-in SDK (a sign-in service, not rebuilt): checkAndLogin
 * shows a sign-in dialog whose user-protocol and privacy-policy links call the host back.
 */
public final class AntiAddictionAPI {

    public static final String DIALOG_TAG = "anti_addiction_login";

    private static final AntiAddictionAPI sInstance = new AntiAddictionAPI();

    private LoginCallbackAdapter mCallback;

    public static AntiAddictionAPI getInstance() {
        return sInstance;
    }

    public void checkAndLogin(FragmentManager fragmentManager, LoginCallbackAdapter callback) {
        mCallback = callback;
        new LoginDialog().show(fragmentManager, DIALOG_TAG);
    }

    public static class LoginDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LoginCallbackAdapter callback = sInstance.mCallback;
            return new AlertDialog.Builder(requireContext())
                    .setTitle("实名登录")
                    .setMessage("登录即表示同意用户协议与隐私政策")
                    .setPositiveButton("用户协议", (dialog, which) -> callback.onUserProtocolClicked())
                    .setNegativeButton("隐私政策", (dialog, which) -> callback.onPrivacyPolicyClicked())
                    .create();
        }
    }
}
