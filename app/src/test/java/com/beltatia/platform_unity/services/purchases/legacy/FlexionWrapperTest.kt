/*
 * Runs the legacy Unity purchases wrapper's Flexion path: it installs a stub analytics instance,
 * initializes with two SKUs and waits until the product string fills. It then buys and waits for
 * the error message sent to Unity.
 */
package com.beltatia.platform_unity.services.purchases.legacy

import android.app.Activity
import android.os.Looper
import com.beltatia.platform.services.analytics.IAnalyticsManager
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper
import com.solsalor.fdk.FDKTestBillingService
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The legacy wrapper's Flexion init as the app runs it: the kit's flexion.dex comes from the app's assets. */
@RunWith(RobolectricTestRunner::class)
class FlexionWrapperTest {
    @Test
    fun flexionInitListsTheKitItemsWithItsStoreUrlAndABuyEndsUnpaid() {
        FDKTestBillingService.addItem("gems", "Gems", 990_000, "USD")
        // The stub answers false for primitive boolean returns and null otherwise; it is set
        // before initWithFlexion so the wrapper finds it.
        AnalyticsWrapper.instance = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAnalyticsManager::class.java)) { _, method, _ ->
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IAnalyticsManager
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPurchasesWrapper.initWithFlexion(activity, arrayOf("gems", "coins"), false, "sig")
        await { UnityPurchasesWrapper.getProductsList().takeIf { it.isNotEmpty() } }
        // The fields are title, SKU, formatted price, currency and price: the kit's 990_000
        // becomes 0.99, a division by 1_000_000. Only gems, the one kit item, is listed.
        assertEquals("Gems;gems;USD 0.99;USD;0.99", UnityPurchasesWrapper.getProductsList())
        assertTrue(UnityPurchasesWrapper.getStoreUrl().endsWith(activity.packageName))
        UnityPurchasesWrapper.buyProduct(activity, "gems", "shop")
        assertEquals(
            "TFGBillingManagerBinding.onPurchaseError(USER_CANCELED;User canceled the purchase of gems)",
            await { synchronized(UnityPlayer.messages) { UnityPlayer.messages.toList() }.firstOrNull { it.startsWith("TFGBillingManagerBinding.onPurchaseError(") } },
        )
    }

    private fun <T : Any> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            // On timeout the failure shows every Unity message sent so far.
            check(System.currentTimeMillis() < end) { "timed out; ${UnityPlayer.messages}" }
            Thread.sleep(20)
        }
    }
}
