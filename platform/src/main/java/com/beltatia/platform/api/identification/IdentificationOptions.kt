/*
 * Carries an optional account ID override, null by default.
 */
package com.beltatia.platform.api.identification

data class IdentificationOptions(
    val accountIdOverride: String? = null
)
