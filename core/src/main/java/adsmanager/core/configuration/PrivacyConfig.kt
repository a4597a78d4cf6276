package adsmanager.core.configuration

import kotlinx.serialization.Serializable

/**
 * **Privacy.**
 *
 * @property doNotSell The user's "Do Not Sell" choice; `null` when not set.
 */
@Serializable
data class PrivacyConfig(
    val doNotSell: Boolean? = null
)
