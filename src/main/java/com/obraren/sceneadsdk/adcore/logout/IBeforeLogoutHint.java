/*
 * Single no-argument hook that SceneAdSdk calls before it replaces its user manager on logout.
 */
package com.obraren.sceneadsdk.adcore.logout;

/**
 * 账号被注销、SDK 清除用户状态前，接入方的回调
 */
public interface IBeforeLogoutHint {

    void run();
}
