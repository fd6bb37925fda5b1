/*
 * Stand-in for Unity's UnityPlayer, not the engine itself. It holds the activity the game runs in
 * and takes the messages that Java sends to the game's C# side: each one becomes one log line,
 * tag Unity, naming the object, the method and the message, as the game would receive them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
