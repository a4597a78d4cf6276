/*
 * Runs the string purchases wrapper through Google init, product listing, an unpaid buy and a
 * restore. The platform is built against local authentication and receipts servers.
 * AnalyticsWrapper.instance is replaced by a reflective proxy that answers false to
 * boolean-returning calls and null to all others. Answers come back as UnityPlayer messages
 * addressed to TFGBillingManagerBinding, which await() polls by prefix for up to 15 seconds.
 */
package com.beltatia.platform_unity.services.purchases

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.StandInPlayStore
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper
import com.unity3d.player.UnityPlayer
import localservers.LocalAuthenticationServer
import localservers.ReceiptsServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The string purchases bridge as Unity calls it, on the platform's identification and networking. */
@RunWith(RobolectricTestRunner::class)
class UnityPurchasesWrapperTest {
    @Test
    fun googleInitListsProductsAndAnUnpaidBuyAndARestoreAreReported() {
        ReceiptsServer.start()
        System.setProperty("platform.authentication.url", LocalAuthenticationServer.start().url())
        StandInPlayStore.reset()
        StandInPlayStore.addProduct("gems", "inapp", "Gems", 990_000, "USD")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        WildlifePlatformUnityBridge.build("""{"projectId":"battle-royale","environment":"sandbox"}""")
        AnalyticsWrapper.instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAnalyticsManager::class.java)) { _, method, _ ->
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IAnalyticsManager
        UnityPlayer.messages.clear()
        // The wait is on the products update finishing for coins, which the store does not sell.
        UnityPurchasesWrapper.initWithGoogle(activity, arrayOf("gems", "coins"), intArrayOf(0, 0), emptyArray(), emptyMap(), false, "device-1")
        await("onProductsUpdateFinished(coins)")
        // Entries are title;sku;formatted price;currency;price, then a final 0. The 990_000 given
        // to addProduct shows as 0.99, one millionth of it.
        assertEquals("Gems;gems;USD 0.99;USD;0.99;0", UnityPurchasesWrapper.getProductsList())
        assertEquals("US", UnityPurchasesWrapper.getCountryCode())
        UnityPurchasesWrapper.buy(activity, "gems", "shop", null)
        await("onPurchaseError(")
        UnityPurchasesWrapper.restorePurchases()
        await("onPurchasesRestoreFinished(")
    }

    private fun await(prefix: String) {
        val end = System.currentTimeMillis() + 15_000
        while (UnityPlayer.messages.none { it.startsWith("TFGBillingManagerBinding.$prefix") }) {
            check(System.currentTimeMillis() < end) { "no $prefix in ${UnityPlayer.messages}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
