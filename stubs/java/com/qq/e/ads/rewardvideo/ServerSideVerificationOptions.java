package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for GDT's server-side reward verification options: the user id and custom data the
 * network would send to the app's reward callback (the stand-in has no such server).
 */
public class ServerSideVerificationOptions {

    private final String mUserId;
    private final String mCustomData;

    private ServerSideVerificationOptions(Builder builder) {
        mUserId = builder.mUserId;
        mCustomData = builder.mCustomData;
    }

    public static class Builder {
        private String mUserId;
        private String mCustomData;

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            mCustomData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
