// Stand-in for Unity's player class (the Unity engine is the host and is not rebuilt): the current
// activity that the bridges read, and UnitySendMessage, which keeps and prints each message that
// would go to a C# GameObject.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent to Unity, as "gameObject.method(message)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
