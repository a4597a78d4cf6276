/*
 * Tests the JSON purchases bridge on a platform built from a Unity-style config, with receipts and
 * authentication served locally and products taken from StandInPlayStore. setUp seeds the store
 * with only gems, builds the platform listing gems and coins, enables callbacks, attaches the
 * bridge and waits for the initialized up-call. Each bridge method returns {"success":true} at
 * once; its real answer arrives later as a recorded up-call. await() polls UnityNatives.calls by
 * prefix for up to 15 seconds.
 */
package com.beltatia.platform_unity.services.purchases

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.StandInPlayStore
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge
import com.unity3d.player.UnityNatives
import com.unity3d.player.UnityPlayer
import localservers.LocalAuthenticationServer
import localservers.ReceiptsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The JSON purchases bridge on the platform built from Unity; answers arrive as the recorded up-calls. */
@RunWith(RobolectricTestRunner::class)
class PurchasesUnityBridgeTest {
    private val ok = "{\"success\":true}"

    @Before
    fun setUp() {
        ReceiptsServer.start()
        System.setProperty("platform.authentication.url", LocalAuthenticationServer.start().url())
        StandInPlayStore.reset()
        StandInPlayStore.addProduct("gems", "inapp", "Gems", 990_000, "USD")
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityNatives.calls.clear()
        assertEquals(ok, WildlifePlatformUnityBridge.build("""{"projectId":"battle-royale","environment":"sandbox","analytics":{},"purchases":{"products":[{"sku":"gems","productType":0},{"sku":"coins","productType":0}],"supportedStores":["stripe"]}}"""))
        // Callbacks are enabled before attach(), so the nativeOnInitialized up-call awaited below
        // can be recorded.
        PurchasesUnityBridge.enableCallbacks()
        assertEquals(ok, PurchasesUnityBridge.attach())
        await("PurchasesUnityBridge.nativeOnInitialized($ok)")
    }

    @Test
    fun productsAreListedAndAnUnpaidBuyFails() {
        assertEquals(ok, PurchasesUnityBridge.requestProducts())
        await("PurchasesUnityBridge.nativeOnProductsUpdated(")
        assertTrue(PurchasesUnityBridge.readProductsList().contains("\"sku\":\"gems\""))
        assertEquals("US", PurchasesUnityBridge.readCountryCode())
        // A product of an unknown type is left out; the rest of the request goes ahead.
        StandInPlayStore.addProduct("shield", "inapp", "Shield", 490_000, "USD")
        // Cleared so that the next await matches the update caused by this request, not the one
        // from requestProducts().
        UnityNatives.calls.clear()
        assertEquals(ok, PurchasesUnityBridge.requestNewProducts("""{"products":[{"sku":"odd","productType":9},{"sku":"shield","productType":0}]}"""))
        await("PurchasesUnityBridge.nativeOnProductsUpdated(")
        assertTrue(PurchasesUnityBridge.readProductsList().contains("\"sku\":\"shield\""))
        assertFalse(PurchasesUnityBridge.readProductsList().contains("\"sku\":\"odd\""))
        // No purchase answer is queued in StandInPlayStore, so this buy ends in a purchase-failed
        // up-call for gems.
        assertEquals(ok, PurchasesUnityBridge.buy("""{"sku":"gems","purchaseLocation":"shop"}"""))
        await("PurchasesUnityBridge.nativeOnPurchaseFailed({\"sku\":\"gems\"")
        assertEquals(ok, PurchasesUnityBridge.restorePurchases())
        await("PurchasesUnityBridge.nativeOnRestoreFinished(")
    }

    private fun await(prefix: String) {
        val end = System.currentTimeMillis() + 15_000
        // Matches by prefix because the up-calls carry JSON payloads. check() fails with every
        // recorded call listed once 15 seconds have passed.
        while (UnityNatives.calls.none { it.startsWith(prefix) }) {
            check(System.currentTimeMillis() < end) { "no $prefix in ${UnityNatives.calls}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
