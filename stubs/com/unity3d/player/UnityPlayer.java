/*
 * Stand-in for the Unity engine's player (Unity can't run here): UnitySendMessage only logs, under
 * the tag "Unity", the message that the game object would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
