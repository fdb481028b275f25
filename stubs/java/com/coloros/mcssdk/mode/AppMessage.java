package com.coloros.mcssdk.mode;

/**
 * Stand-in for the OPPO push SDK's notification message
 */
public class AppMessage {

    private final String mContent;

    public AppMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
