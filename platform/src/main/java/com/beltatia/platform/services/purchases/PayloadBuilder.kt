/*
 * Overridable hook that supplies a string map for a given key; the base class supplies none.
 */
package com.beltatia.platform.services.purchases

open class PayloadBuilder {
    open fun onPayloadRequested(key: String = "default"): MutableMap<String, String>? = null

    companion object {
        val EMPTY = PayloadBuilder()
    }
}
