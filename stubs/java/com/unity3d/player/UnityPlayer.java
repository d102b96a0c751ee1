/*
 * Stand-in for Unity's UnityPlayer: the engine's handle on the running game activity, and the
 * channel that hands native results to the game's scripts. Nothing is sent anywhere: every
 * UnitySendMessage is kept in memory (readable by tests, printed by the Unity console).
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message the game was sent: game object, method, message. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }
}
