package com.beltatia.platform_unity.platform

import android.content.Context
import android.util.Log
import com.unity3d.player.UnityPlayer
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.services.authentication.AuthenticationStorage
import com.beltatia.platform.services.identification.IdentityStores
import com.beltatia.platform.services.singular.SingularAttributionStores
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage
import com.beltatia.platform_unity.utilities.bridging.BridgeError
import com.beltatia.platform_unity.utilities.bridging.BridgeResult
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer

/**
 * The Unity entry points that move one device's persisted state out of the Unity adapter and into the
 * Platform stores.
 */
object PlatformMigrationUnityBridge {

    private const val TAG = "PlatformMigrationUnityBridge"

    private val serializer = GsonBridgingSerializer()

    private fun failure(code: String, message: String): String =
        serializer.serialize(BridgeResult.failed<Unit>(code, message))

    /**
     * The payload hand-off: parse the JSON payload, resolve the [Context], and run the migration.
     *
     * @param payloadJson The [PlatformMigrationPayload] JSON.
     * @return The serialized report of per-flow outcomes, or a `BridgeResult` failure:
     *  - `INVALID_CONFIG`: unreadable payload, blank project id, or unknown environment name.
     *  - `NO_CONTEXT`: no current Unity Activity to resolve the Android `Context` from.
     *  - `UNAVAILABLE`: anything else.
     */
    @Synchronized
    @JvmStatic
    fun run(payloadJson: String): String {
        // Any exception, including one from the nested run, comes back as an UNAVAILABLE result
        // instead of crossing into Unity. The method is synchronized, so two migrations never
        // interleave their dispose and store writes.
        return try {
            val payload = serializer.deserialize(payloadJson, PlatformMigrationPayload::class.java)
                ?: return failure("INVALID_CONFIG", "The migration payload JSON could not be parsed.")
            // isBlank also rejects an id made only of whitespace.
            if (payload.projectId.isBlank()) {
                return failure("INVALID_CONFIG", "The migration payload requires a project id.")
            }
            // An unknown environment name resolves to null and fails here as INVALID_CONFIG.
            val environment = payload.resolveEnvironment()
                ?: return failure("INVALID_CONFIG", "Unknown environment name: ${payload.environment}.")
            // A null current Activity gives NO_CONTEXT instead of a null-pointer failure.
            val currentActivity = UnityPlayer.currentActivity
                ?: return failure("NO_CONTEXT", "No current Unity Activity; cannot resolve the Android Context.")
            // Only the application context is passed down, so nothing below receives the Activity
            // itself.
            serializer.serialize(run(currentActivity.applicationContext, payload.projectId, environment, payload))
        } catch (exception: Exception) {
            Log.e(TAG, "The migration failed.", exception)
            // When the exception has no message, its string form is used so the failure text is
            // never empty.
            failure("UNAVAILABLE", "The migration is unavailable: ${exception.message ?: exception}")
        }
    }

    /**
     * The context level migration, usable without Unity.
     *
     * Prepares the Identification store from the migrated or the legacy identity, moves the legacy
     * Authentication store into the Platform account store, and migrates the Singular attribution when the
     * payload carries a [PlatformMigrationPayload.SingularBlock].
     *
     * @param singularStore The Singular attribution store to migrate into; null uses the Platform's store.
     */
    internal fun run(
        context: Context,
        projectId: String,
        environment: PlatformEnvironment,
        payload: PlatformMigrationPayload,
        singularStore: KeyValueStorage? = null,
    ): BridgeResult<PlatformMigrationReport, BridgeError> {
        // Tear down any live Platform instance before writing anything.
        WildlifePlatformUnityBridge.dispose()
        // The Identification store is prepared first, and a failure returns before the
        // Authentication or Singular stores are touched.
        val outcome = UnityIdentificationStorageMigration.prepareStore(
            context,
            projectId,
            environment,
            payload.identification?.migratedIdentity,
            payload.identification?.legacyIdentity,
        )
        if (outcome is Outcome.Failure) {
            Log.e(TAG, "Failed to prepare the Identification store with the migrated or the legacy identity.", outcome.error.cause)
            // PERSIST_FAILED comes only from this step. The other failure codes come from the
            // Unity-facing entry point.
            return BridgeResult.failed("PERSIST_FAILED", "Failed to prepare the Identification store with the migrated or the legacy identity.")
        }
        val storage = AuthenticationStorage.INSTANCE.makeAccountStore(context, projectId, environment)
        // A missing or empty storage path reaches the Authentication migration as null.
        val accountImport = UnityAuthenticationStorageMigration.Companion.run(payload.authentication?.resolvedStoragePath(), storage)
        // The Singular flow and its default store run only when the payload has a Singular block.
        // Otherwise the report's singular stays null.
        val singular = payload.singular?.let { singularBlock ->
            UnitySingularAttributionMigration.INSTANCE.run(
                singularBlock,
                singularStore ?: SingularAttributionStores.INSTANCE.makeStore(context),
            )
        }
        return BridgeResult.succeeded(PlatformMigrationReport(accountImport, singular))
    }

    /**
     * Reads the host's legacy identity sources, resolving the [Context] from the current Unity Activity.
     *
     * @return The serialized [LegacySourcesPayload], or a `BridgeResult` failure:
     *  - `INVALID_CONFIG`: blank project id or unknown environment name.
     *  - `NO_CONTEXT`: no current Unity Activity to resolve the Android `Context` from.
     *  - `UNAVAILABLE`: anything else.
     */
    @JvmStatic
    fun readLegacySources(projectId: String, environment: String, sharedPreferencesName: String?): String {
        return try {
            if (projectId.isBlank()) return failure("INVALID_CONFIG", "The legacy sources require a project id.")
            // An unknown environment name resolves to null and fails here as INVALID_CONFIG.
            val resolvedEnvironment = PlatformEnvironmentResolutionKt.resolvePlatformEnvironment(environment)
                ?: return failure("INVALID_CONFIG", "Unknown environment name: $environment.")
            // A null current Activity gives NO_CONTEXT instead of a null-pointer failure.
            val currentActivity = UnityPlayer.currentActivity
                ?: return failure("NO_CONTEXT", "No current Unity Activity; cannot resolve the Android Context.")
            serializer.serialize(readLegacySources(currentActivity.applicationContext, projectId, resolvedEnvironment, sharedPreferencesName))
        } catch (exception: Exception) {
            Log.e(TAG, "Failed to read the legacy identity sources.", exception)
            // When the exception has no message, its string form is used so the failure text is
            // never empty.
            failure("UNAVAILABLE", "The legacy identity sources are unavailable: ${exception.message ?: exception}")
        }
    }

    /**
     * The context level legacy-source read, usable without Unity.
     */
    internal fun readLegacySources(context: Context, projectId: String, environment: PlatformEnvironment, sharedPreferencesName: String?): BridgeResult<LegacySourcesPayload, BridgeError> {
        // Once the Platform persists an identity, the legacy sources are not read.
        val hasStoredIdentity = IdentityStores.INSTANCE.hasPersistedIdentity(context, projectId, environment)
        return BridgeResult.succeeded(
            if (hasStoredIdentity) {
                // With a persisted identity, the legacy reads are skipped and only the flag is
                // reported.
                LegacySourcesPayload(true)
            } else {
                LegacySourcesPayload(
                    false,
                    LegacySourceReads.INSTANCE.analyticsIdentity(context, sharedPreferencesName),
                    LegacySourceReads.INSTANCE.deviceId(context),
                )
            },
        )
    }
}
