/* Stand-in for Unity's UnityPlayer (com.unity3d.player), whose classes are not on Maven Central. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity Unity runs in; whatever plays Unity's part sets it. */
    public static Activity currentActivity;

    /** Prints, as one line, the message Unity would pass to the method of the named game object. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
