package com.unity3d.player;

/**
 * Stand-in for the Unity player's lifecycle callbacks to its host activity
 */
public interface IUnityPlayerLifecycleEvents {

    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
