package com.beltatia.platform_unity.platform

import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.services.identification.IdentityStateWire
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a payload missing any key still decodes. An absent block stays
 * null, and callers must treat each block as optional. A missing environment decodes as the empty
 * default, which resolveEnvironment then passes to the shared alias parser unchanged.
 */
internal data class PlatformMigrationPayload(
    @SerializedName("projectId") val projectId: String = "",
    @SerializedName("environment") val environment: String = "",
    @SerializedName("identification") val identification: IdentificationBlock? = null,
    @SerializedName("authentication") val authentication: AuthenticationBlock? = null,
    @SerializedName("singular") val singular: SingularBlock? = null
) {
    /** The imported platform environment, resolved through the shared alias parser. */
    fun resolveEnvironment(): PlatformEnvironment? = PlatformEnvironmentResolutionKt.resolvePlatformEnvironment(environment)

    /**
     * The `identification` block: the migrated identity state and the legacy identity record.
     */
    data class IdentificationBlock(
        @SerializedName("migratedIdentity") val migratedIdentity: IdentityStateWire? = null,
        @SerializedName("legacyIdentity") val legacyIdentity: LegacyIdentity? = null
    )

    /** The `authentication` block: where the credentials were kept. */
    data class AuthenticationBlock(
        @SerializedName("storagePath") val storagePath: String? = null
    ) {
        /** [storagePath], or null when it is null or empty. */
        fun resolvedStoragePath(): String? = storagePath?.takeIf { it.isNotEmpty() }
    }

    /** The `singular` block: the Singular attribution state. */
    data class SingularBlock(
        /**
         * The stored legacy attribution value, or null when the payload declared none.
         */
        @SerializedName("legacyAttribution") val legacyAttribution: String? = null,

        /**
         * True when a set of Singular overrides was already stored.
         */
        @SerializedName("overridesStored") val overridesStored: Boolean = false
    )
}
