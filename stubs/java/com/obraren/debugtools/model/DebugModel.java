package com.obraren.debugtools.model;

import android.app.Activity;

/**
 * Stand-in for the debug tools library's DebugModel (com.obraren.debugtools, not served): one
 * entry of the debug home, a title and the action its click runs, made on the activity that
 * hosts the home.
 */
public class DebugModel {

    private final Activity mActivity;
    private final String mTitle;
    private final Runnable mAction;

    private DebugModel(Activity activity, String title, Runnable action) {
        mActivity = activity;
        mTitle = title;
        mAction = action;
    }

    public static DebugModel newDebugModel(Activity activity, String title, Runnable action) {
        return new DebugModel(activity, title, action);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getTitle() {
        return mTitle;
    }

    public void run() {
        mAction.run();
    }
}
