package com.beltatia.platform_unity.platform

import android.content.Context
import android.util.Log
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.services.identification.IdentityStateWire
import com.beltatia.platform.services.identification.IdentityStores
import com.beltatia.platform.utilities.filestorage.FileStorage
import com.beltatia.platform.utilities.filestorage.FileStorageFailure

/**
 * Prepares the Identification store for the Unity take-over.
 *
 * The store holds one `state` document:
 * - a migrated identity is saved only when the store holds no readable state; and
 * - a legacy identity's player is adopted into an existing state when the legacy
 *   session count is higher than the stored one.
 *
 * The store document is only ever written, never cleared.
 */
internal object UnityIdentificationStorageMigration {

    private const val TAG = "UnityIdentificationStorageMigration"

    /** Message of the seeding failure. */
    const val SEED_FAILURE_MESSAGE =
        "Failed to prepare the Identification store with the migrated or the legacy identity."

    /** Reads the current store document. A corrupt document is logged and treated as absent. */
    private fun loadState(storage: FileStorage): IdentityStateWire? =
        when (val loaded = storage.load("state", IdentityStateWire::class.java)) {
            is Outcome.Success -> loaded.value
            is Outcome.Failure -> {
                // Treating a corrupt document as absent means seedStoreIfEmpty will overwrite it
                // with the takeover state.
                Log.w(
                    TAG,
                    "The Identification store holds a state it cannot read; treating it as absent.",
                    loaded.error.cause
                )
                null
            }
        }

    /**
     * Adopts [identity]'s player into an existing store document when the
     * identity carries a newer session count than the stored state. A stored state at least
     * as recent as the legacy identity wins, and a store without a state is left alone, as is
     * a legacy player without a non-blank account id.
     *
     * @return failure when the adopted state could not be written.
     */
    fun adoptLegacyPlayerIfNewer(
        storage: FileStorage,
        identity: LegacyIdentity
    ): Outcome<Unit, FileStorageFailure> {
        // With no readable state there is nothing to adopt into, so adoption never creates the
        // document.
        val stored = loadState(storage) ?: return Outcome.Success(Unit)
        // Ties keep the stored state. For example, legacy 5 against stored 5 writes nothing, while
        // legacy 6 against stored 5 adopts.
        if (identity.sessionCount <= stored.sessionCount) return Outcome.Success(Unit)

        // A legacy player with a null or blank account id never replaces the stored player.
        val player = identity.player?.takeIf { !it.accountId.isNullOrBlank() }
            ?: return Outcome.Success(Unit)

        Log.i(TAG, "A legacy Unity session ran after the last native boot; adopting its player.")
        // The copy keeps every other field of the stored state, and only the player changes.
        return storage.save("state", stored.copy(player = player))
    }

    /**
     * Seeds an absent store from a takeover block, then applies the newer-player adoption
     * rule for [identity].
     *
     * @return failure when the seed or the adopted state could not be written.
     */
    fun prepareStore(
        storage: FileStorage,
        takeover: IdentityStateWire?,
        identity: LegacyIdentity?
    ): Outcome<Unit, FileStorageFailure> {
        // Seeding runs before adoption so a freshly seeded state can still be compared with the
        // legacy session count. In the other order, adoption would find no state and skip.
        if (takeover != null) {
            val seeded = seedStoreIfEmpty(storage, takeover)
            // A failed seed stops here without attempting adoption.
            if (seeded is Outcome.Failure) return seeded
        }

        return when (identity) {
            null -> Outcome.Success(Unit)
            else -> adoptLegacyPlayerIfNewer(storage, identity)
        }
    }

    /** Saves [takeover] as the store's state when the store holds no readable state. */
    fun seedStoreIfEmpty(
        storage: FileStorage,
        takeover: IdentityStateWire
    ): Outcome<Unit, FileStorageFailure> =
        if (loadState(storage) != null) Outcome.Success(Unit)
        else storage.save("state", takeover)

    /** Builds the Identification store for [appContext] and prepares it. */
    fun prepareStore(
        appContext: Context,
        sdkKey: String,
        environment: PlatformEnvironment,
        takeover: IdentityStateWire?,
        identity: LegacyIdentity?
    ): Outcome<Unit, FileStorageFailure> = prepareStore(
        IdentityStores.INSTANCE.makeStore(appContext, sdkKey, environment),
        takeover,
        identity
    )
}
