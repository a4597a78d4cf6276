package com.beltatia.platform_unity.services.purchases;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

/**
 * Keeps deep links until the Unity listener reports that it is ready, then forwards them as
 * messages.
 */
@Deprecated public class DeepLinkSender {

    /**
     * Holds one link only: a newer link received before initialization replaces the older one.
     */
    static String bufferedDeepLink = "";
    static Boolean deepLinkListenerIsInitialized = false;

    /*
    * Marks the Unity listener as ready and forwards the deep link that was
    * buffered while it was not yet available.
    * */
    public static synchronized void DeepLinkReceiverIsAlive() {
        deepLinkListenerIsInitialized = true;
        // The buffer is cleared after sending, so a later call does not send the same link again.
        if (!bufferedDeepLink.isEmpty()) {
            UnityPlayer.UnitySendMessage(
                    TARGET_GAMEOBJECT,
                    TARGET_METHOD,
                    bufferedDeepLink
            );
            bufferedDeepLink = "";
        }
    }

    public static synchronized void NotifyReceivedDeepLink(Uri uri) {
        // A null uri neither reaches Unity nor replaces the buffered link.
        if (uri == null) {
            return;
        }

        if (deepLinkListenerIsInitialized) {
            UnityPlayer.UnitySendMessage(
                    TARGET_GAMEOBJECT,
                    TARGET_METHOD,
                    uri.toString()
            );
        } else {
            bufferedDeepLink = uri.toString();
        }
    }

    static final String TARGET_GAMEOBJECT = "TFGDeepLinkListener";
    static final String TARGET_METHOD = "onDeepLinkReceived";
}
