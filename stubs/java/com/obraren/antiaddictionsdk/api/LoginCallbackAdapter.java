package com.obraren.antiaddictionsdk.api;

/**
 * Stand-in for the anti-addiction sign-in SDK's login callbacks; the host overrides the ones it needs
 */
public class LoginCallbackAdapter {

    public void onUserProtocolClicked() {
    }

    public void onPrivacyPolicyClicked() {
    }
}
