package com.sdk.engine;

/**
 * Stand-in for the AID risk SDK's uuid callback
 */
public interface AIDCallBack {

    void onFinish(String uuid, int type);
}
