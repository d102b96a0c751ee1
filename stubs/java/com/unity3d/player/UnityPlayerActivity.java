/*
 * Stand-in for Unity's UnityPlayerActivity: the activity the engine runs the game in. It holds no
 * engine; it makes itself UnityPlayer.currentActivity when created and otherwise leaves every
 * lifecycle call to Activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
