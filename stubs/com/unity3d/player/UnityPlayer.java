package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player class, which the Unity engine supplies in a game: the host sets
 * currentActivity, and UnitySendMessage logs (tag "Unity") what a plug-in sends to the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity would deliver the message to the game object.
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
