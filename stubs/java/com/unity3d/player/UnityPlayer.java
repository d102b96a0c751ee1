/*
 * Stand-in for Unity's UnityPlayer: the engine's handle on the running game activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
