package com.coloros.mcssdk.mode;

/**
 * Stand-in for the OPPO push SDK's transparent data message
 */
public class SptDataMessage {

    private final String mContent;

    public SptDataMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
