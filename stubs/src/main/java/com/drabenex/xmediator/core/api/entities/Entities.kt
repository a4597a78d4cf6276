// Stand-in for the XMediator SDK's API (an AAR, under the package names this build uses): the ad network is not rebuilt.
package com.drabenex.xmediator.core.api.entities

import java.util.Date

sealed class LoadResult {
    data class Success(
        val adNetwork: String,
        val ecpm: Double,
        val creativeId: String?,
        val mediation: String,
    ) : LoadResult()

    object Unknown : LoadResult()

    fun successResultOrNull(): Success? = this as? Success
}

data class LoadError(val message: String)

data class ShowError(val message: String)

data class ImpressionData(
    val placementId: String,
    val adNetwork: String,
    val creativeId: String?,
    val revenue: Double,
    val adSpace: String?,
    val mediation: String,
)

data class ConsentInformation(val userConsent: Boolean? = null)

class CustomProperties(values: Map<String, Any>) {
    class Builder {
        private val values = LinkedHashMap<String, Any>()

        fun addBoolean(key: String, value: Boolean) = apply { values[key] = value }

        fun addString(key: String, value: String) = apply { values[key] = value }

        fun build() = CustomProperties(values.toMap())
    }
}

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties =
    CustomProperties.Builder().apply(block).build()

data class UserProperties(
    val customUserId: String? = null,
    val installationDate: Date? = null,
    val customProperty: CustomProperties = CustomProperties(emptyMap()),
)

class InitSettings private constructor(
    userProperties: UserProperties,
    test: Boolean,
    verbose: Boolean,
    consentInformation: ConsentInformation,
) {
    class Builder {
        private var userProperties = UserProperties()
        private var test = false
        private var verbose = false
        private var consentInformation = ConsentInformation()

        fun setUserProperties(value: UserProperties) = apply { userProperties = value }

        fun setTest(value: Boolean) = apply { test = value }

        fun setVerbose(value: Boolean) = apply { verbose = value }

        fun setConsentInformation(value: ConsentInformation) = apply { consentInformation = value }

        fun build() = InitSettings(userProperties, test, verbose, consentInformation)
    }
}

class AppEvent private constructor(val name: String, customProperties: CustomProperties) {
    companion object {
        fun custom(eventName: String, customProperties: CustomProperties) = AppEvent(eventName, customProperties)
    }
}
