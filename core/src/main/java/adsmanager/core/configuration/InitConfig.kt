/*
 * Serializable init settings whose configTimeoutMs becomes null when the field is absent from
 * decoded input.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class InitConfig(
    val configTimeoutMs: Long? = null,
)
