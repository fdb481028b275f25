package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity player (an engine, not rebuilt): an empty view that takes the host's
 * lifecycle calls and input, and keeps every message sent to the game ("object.method(param)")
 * so a run can show them. The game's own part is played by whoever calls the activity's
 * request()/getConfig().
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String> sSentMessages = Collections.synchronizedList(new ArrayList<>());

    private final IUnityPlayerLifecycleEvents mLifecycleEvents;
    private boolean mPaused;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        mLifecycleEvents = lifecycleEvents;
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String param) {
        sSentMessages.add(gameObject + "." + methodName + "(" + param + ")");
    }

    /**
     * The messages sent to the game so far
     */
    public static List<String> getSentMessages() {
        return new ArrayList<>(sSentMessages);
    }

    public FrameLayout getView() {
        return this;
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * The game takes every input event while it runs
     */
    public boolean injectEvent(KeyEvent event) {
        return !mPaused;
    }

    public boolean injectEvent(MotionEvent event) {
        return !mPaused;
    }

    public void destroy() {
        mLifecycleEvents.onUnityPlayerQuitted();
    }
}
