/*
 * Groups four non-null ids: player, bundle, tenant and device.
 */
package com.beltatia.platform.services.purchases.external

data class CheckoutIdentity(
    val playerId: String,
    val bundleId: String,
    val tenantId: String,
    val deviceId: String
)
