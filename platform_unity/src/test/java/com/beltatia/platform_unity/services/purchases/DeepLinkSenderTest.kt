/*
 * Sends three deep links around DeepLinkReceiverIsAlive and checks the messages that UnityPlayer
 * records.
 */
package com.beltatia.platform_unity.services.purchases

import android.net.Uri
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Deep links reach TFGDeepLinkListener: one kept until the listener is alive, later ones at once. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkSenderTest {
    @Test
    fun aLinkBeforeTheListenerIsKeptUntilItIsAliveAndLaterLinksGoStraightThrough() {
        UnityPlayer.messages.clear()
        DeepLinkSender.NotifyReceivedDeepLink(Uri.parse("game://old"))
        DeepLinkSender.NotifyReceivedDeepLink(Uri.parse("game://promo?id=1"))
        assertEquals(emptyList<String>(), UnityPlayer.messages)
        DeepLinkSender.DeepLinkReceiverIsAlive()
        DeepLinkSender.NotifyReceivedDeepLink(Uri.parse("game://shop"))
        assertEquals(listOf("TFGDeepLinkListener.onDeepLinkReceived(game://promo?id=1)", "TFGDeepLinkListener.onDeepLinkReceived(game://shop)"), UnityPlayer.messages)
    }
}
