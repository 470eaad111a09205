package com.jalvafen.ugqam;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the Unity object registered with AddMessageCenter; the message names the
 * method that Unity calls on that object.
 */
public class UnityMessenger {

    private static String messageCenter;

    public static void AddMessageCenter(String objectName) {
        messageCenter = objectName;
    }

    public static void SendMessage(String message) {
        UnityPlayer.UnitySendMessage(messageCenter, message, "");
    }
}
