/*
 * Stand-in for Unity's UnityPlayerActivity, not the engine itself: an Activity that makes itself
 * UnityPlayer.currentActivity when it is created, where the game would start running.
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

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
