package com.beltatia.platform.services.purchases.google.verifier

/**
 * Shared by the attempts of one receipt check: once finished, later results are dropped.
 */
class SyncData {
    @Volatile
    var finished: Boolean = false
}
