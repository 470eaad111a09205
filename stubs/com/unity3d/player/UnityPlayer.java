/*
 * Stand-in for Unity's player (the Unity engine is not rebuilt here): UnitySendMessage logs the
 * object, method and message that would reach the Unity scene.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
