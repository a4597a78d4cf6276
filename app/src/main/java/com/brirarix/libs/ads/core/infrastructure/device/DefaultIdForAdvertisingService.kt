/*
 * Fetches the Play services advertising ID and the AnalyticsInfoRetriever ID, returning null when
 * either lookup throws.
 */
package com.brirarix.libs.ads.core.infrastructure.device

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.brirarix.libs.analytics.AnalyticsInfoRetriever

class DefaultIdForAdvertisingService(private val context: Context) : IdForAdvertisingService {

    override fun getIdfa(): String? = try {
        // Blocking call; Play services throws if it runs on the main thread.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    } catch (error: Throwable) {
        null
    }

    override fun getBrirarixId(): String? = try {
        AnalyticsInfoRetriever.getBrirarixId(context)
    } catch (error: Throwable) {
        null
    }
}
