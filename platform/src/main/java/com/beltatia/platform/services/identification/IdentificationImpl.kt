/*
 * Builds, persists and serves the app's identity for one project and environment: install records,
 * session counters and the current player. initialize() loads the stored state file or generates a
 * fresh state, settles the account id, copies it into both install records and advances the
 * session. It then saves the file, records the first install in the persistent store and only then
 * publishes the result in composedState. The identity properties read composedState and fall back
 * to empty values or zero before initialize() succeeds or after clear(). setPlayer() needs an
 * initialized state, persists first and then notifies playerUpdatedEvent subscribers.
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformEnvironment
import com.beltatia.platform.api.identification.IdentificationOptions
import com.beltatia.platform.api.identification.InstallInfo
import com.beltatia.platform.api.identification.Player
import com.beltatia.platform.utilities.event.EventEmitter
import com.beltatia.platform.utilities.filestorage.FileStorage
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds
import com.beltatia.platform.services.identification.IdentityWireKt.toIdentityStateOrNull
import com.beltatia.platform.services.identification.IdentityWireKt.toWire

/** The `Identification` service backend. */
internal class IdentificationImpl(
    private val deps: IdentificationDependencies,
    private val options: IdentificationOptions = IdentificationOptions(),
) : IdentificationInternal {

    /**
     * The collaborators are taken from deps once, at construction, and shared by every method
     * below.
     */
    private val store = deps.`getStore$platform_release`()
    private val persistentStore = deps.`getPersistentStore$platform_release`()
    private val deviceIdProvider = deps.`getDeviceIdProvider$platform_release`()
    private val buildNumberProvider = deps.`getBuildNumberProvider$platform_release`()
    private val dateProvider = deps.`getDateProvider$platform_release`()
    private val idProvider = deps.`getIdProvider$platform_release`()

    private val playerChangedEmitter = EventEmitter<Player>()

    /**
     * Computed eagerly, so it is available before initialize() and is unaffected by clear().
     */
    override val tenantId: String = tenantKey(deps.projectId, deps.environment)

    /** Application version. Read-once and cached */
    override val gameVersion: String by lazy { deps.`getGameVersionProvider$platform_release`().gameVersion() }

    /** Application bundle id. Read-once and cached */
    override val bundleId: String by lazy { deps.`getBundleIdProvider$platform_release`().bundleId() }

    /** Running build number. Read-once and cached */
    private val runningBuildNumber: String by lazy { buildNumberProvider.buildNumber() }

    /** The composed identity, or null until initialize(). */
    @Volatile private var composedState: IdentityState? = null

    /** Builds the default state, reusing the persisted first install when there is one. */
    private fun generateInitial(gameVersion: String): IdentityState {
        // The clock is read once so the install timestamp and both session timestamps in the
        // generated state agree.
        val currentT = dateProvider.getNowUnixSeconds().toLong()
        val runningBuildNumber = this.runningBuildNumber
        val persistedFirst = persistentStore.firstInstallInfo()
        return if (persistedFirst != null) {
            // A first install survives in the persistent store while the state file is gone, so
            // this install gets a fresh id from idProvider. Its gameInstallId then differs from
            // the first install's, which makes isReinstall true.
            val current = InstallInfo(idProvider.generateId(), epochMillisFromUnixSeconds(currentT), platformVersion, gameVersion, runningBuildNumber, "")
            IdentityState(
                firstInstall = persistedFirst.`updateNullValues$platform_release`(current),
                currentInstall = current,
                sessionCount = 0L,
                lastSessionStartTimestamp = currentT,
                currentSessionStartTimestamp = currentT,
            )
        } else {
            // Nothing is known from before, so the deviceIdProvider id anchors both records, and
            // isReinstall is false.
            val current = InstallInfo(deviceIdProvider.generateId(), epochMillisFromUnixSeconds(currentT), platformVersion, gameVersion, runningBuildNumber, "")
            IdentityState(
                firstInstall = current,
                currentInstall = current,
                sessionCount = 0L,
                lastSessionStartTimestamp = currentT,
                currentSessionStartTimestamp = currentT,
            )
        }
    }

    private fun loadState(): IdentityState? {
        // Clearing the marker makes updateSession keep the stored lastSessionStartTimestamp, which
        // saveState set to the start of the previous session.
        return readCompleteState(store)?.clearSessionMarker()
    }

    // A player id is minted only when no account id is found in any source
    // (the override, the stored player, the first install).
    private fun resolvePlayer(state: IdentityState): IdentityState {
        // A non-blank override wins even over a player already stored in the state.
        val override = options.accountIdOverride
        if (!override.isNullOrBlank()) {
            IdentificationLog.i("Adopting the configured account id as the player.")
            return state.copy(player = Player(override, "", null, ""))
        }
        if (!state.player.accountId.isNullOrBlank()) return state // 1. already present
        // 2. recover from the first install (reinstall recovery); 3. mint only if absent everywhere.
        val firstAccountId = state.firstInstall.`getAccountId$platform_release`()
        if(!firstAccountId.isNullOrBlank()){
            // Recovered from the first install.
            IdentificationLog.i("The state carries no player; recovering the account id from the first install.")
            return state.copy(player = Player(firstAccountId, "", null, ""))
        }
        IdentificationLog.i("No account id in any source; minting one for this install.")
        return state.copy(player = Player(idProvider.generateId(), "", null, ""))
    }

    /** Writes the state file. */
    private fun saveState(state: IdentityState): Outcome<Unit, IdentityPersistFailure> =
        when (val saved = store.save(STATE_FILE, toWire(state.copy(lastSessionStartTimestamp = state.currentSessionStartTimestamp.takeIf { it != 0L } ?: state.lastSessionStartTimestamp).clearSessionMarker()))) {
            is Outcome.Success -> Outcome.Success(Unit)
            is Outcome.Failure -> {
                // PERSIST_FAILURE_MESSAGE goes to both the log and the returned failure, so the
                // two match.
                IdentificationLog.e(PERSIST_FAILURE_MESSAGE, saved.error.cause)
                Outcome.Failure(IdentityPersistFailure(PERSIST_FAILURE_MESSAGE, saved.error.cause))
            }
        }

    // Fill the resolved account id into both install infos so they stay consistent with the
    // player.
    private fun IdentityState.stampAccountId(): IdentityState {
        val accountId = player.accountId
        return copy(
            firstInstall = firstInstall.fillAccountId(accountId),
            currentInstall = currentInstall.fillAccountId(accountId),
        )
    }

    private fun IdentityState.updateSession(): IdentityState {
        return copy(
            sessionCount = sessionCount + 1,
            lastSessionStartTimestamp = currentSessionStartTimestamp.takeIf { it != 0L } ?: lastSessionStartTimestamp,
            currentSessionStartTimestamp = dateProvider.getNowUnixSeconds().toLong(),
        )
    }

    /** Removes the stored state file and the platform store entry. */
    fun clear() {
        // A failed delete is only logged; clearing the first install and the memory still goes
        // ahead.
        when (val deleted = store.delete(STATE_FILE)) {
            is Outcome.Success -> {}
            is Outcome.Failure -> IdentificationLog.w("Failed to delete the identification state file.", deleted.error.cause)
        }
        persistentStore.clearFirstInstall()
        // With the state null, the properties return their empty defaults until initialize() runs
        // again.
        composedState = null
    }

    /** Seconds elapsed since the current session started, or 0 before [initialize]. */
    override fun sessionDurationSeconds(): Long = composedState?.let {
        dateProvider.getNowUnixSeconds() - it.currentSessionStartTimestamp
    } ?: 0L

    override fun setPlayer(player: Player): Outcome<Unit, IdentityPersistFailure> {
        val current = composedState ?: run {
            IdentificationLog.w("Identification is not initialized yet; ignoring the player.")
            return Outcome.Failure(IdentityPersistFailure("Identification is not initialized yet; ignoring the player."))
        }
        // Only the player changes; installs and session fields are kept as they are.
        val updated = current.copy(player = player)
        when (val saved = saveState(updated)) {
            is Outcome.Failure -> return saved
            is Outcome.Success -> {}
        }
        // The memory update and the event happen only after a successful save, so a persist
        // failure leaves both memory and subscribers untouched.
        composedState = updated
        playerChangedEmitter.emit(player)
        return Outcome.Success(Unit)
    }

    override val projectId get() = deps.projectId
    override val environment get() = deps.environment

    // --------------------------------------------------------------------------------
    // Facet view (identity)
    // --------------------------------------------------------------------------------

    override val deviceId: String get() = firstInstall.gameInstallId

    /**
     * Before initialize() both install getters return the shared EMPTY_INSTALL rather than null.
     */
    override val firstInstall: InstallInfo get() = composedState?.firstInstall ?: EMPTY_INSTALL
    override val currentInstall: InstallInfo get() = composedState?.currentInstall ?: EMPTY_INSTALL

    override val previousSessionStartEpochMillis: Long
        get() = epochMillisFromUnixSeconds(composedState?.lastSessionStartTimestamp ?: 0L)

    override val currentSessionStartEpochMillis: Long
        get() = epochMillisFromUnixSeconds(composedState?.currentSessionStartTimestamp ?: 0L)

    override val sessionCount: Long get() = composedState?.sessionCount ?: 0L

    /**
     * True only when the count is 1, which happens when initialize() advanced a freshly generated
     * state. Before initialize() the count is 0.
     */
    override val isFirstSession: Boolean get() = sessionCount == 1L

    override val isReinstall: Boolean
        get() = composedState?.let { it.currentInstall.gameInstallId != it.firstInstall.gameInstallId } ?: false

    override val platformVersion: String get() = PLATFORM_VERSION

    /**
     * This stays empty until initialize() succeeds, even though runningBuildNumber is available
     * from the provider at any time.
     */
    override val gameBuildNumber: String get() = composedState?.let { runningBuildNumber } ?: ""

    /**
     * Reads the file on every call; a missing, unreadable or incomplete file all count as absent.
     */
    fun hasPersistedIdentity(): Boolean = readCompleteState(store) != null

    override val player: Player get() = composedState?.player ?: Player("", "", null, "")
    override val playerUpdatedEvent: Event<Player> get() = playerChangedEmitter.event

    // --------------------------------------------------------------------------------
    // initialize
    // --------------------------------------------------------------------------------

    fun initialize(): Outcome<Unit, IdentityPersistFailure> {
        // A missing or incomplete file falls back to a generated state.
        val base = loadState() ?: generateInitial(gameVersion)
        // The player is settled before stamping so that both install records receive the resolved
        // account id.
        var composed = resolvePlayer(base).stampAccountId()
        composed = composed.updateSession()
        when (val saved = saveState(composed)) {
            is Outcome.Failure -> return saved
            is Outcome.Success -> {}
        }
        // This runs only after the file is saved, so a failed save leaves the persistent first
        // install unchanged.
        persistentStore.saveFirstInstall(composed.firstInstall)
        composedState = composed
        // Logged after composedState is assigned, because deviceId and the counters would read as
        // empty or zero before then.
        IdentificationLog.i("Identification ready for tenant $tenantId (deviceId=$deviceId, sessionCount=$sessionCount, isReinstall=$isReinstall)")
        return Outcome.Success(Unit)
    }

    companion object {
        /** The non-null empty [InstallInfo] returned before [initialize]. */
        private val EMPTY_INSTALL = InstallInfo("", 0L, "", "", "", "")

        /** The persisted file that holds the whole identity. */
        const val STATE_FILE = "state"

        /** The platform version this service reports. */
        const val PLATFORM_VERSION = "2.0.0-alpha-multiarch-dorsavan.7"

        /**
         * Shared by saveState's log line and its IdentityPersistFailure.
         */
        private const val PERSIST_FAILURE_MESSAGE = "Failed to persist identification state."

        /** The tenant key: `projectId:environment`. */
        internal fun tenantKey(projectId: String, environment: PlatformEnvironment): String =
            "$projectId:${environment.toLowercaseString()}"

        /** `state` with the session marker cleared, for persisting. */
        private fun IdentityState.clearSessionMarker(): IdentityState = copy(currentSessionStartTimestamp = 0L)

        /** This install with [accountId] filled in when it has none; unchanged when already set. */
        private fun InstallInfo.fillAccountId(accountId: String): InstallInfo {
            // An existing account id is never overwritten; only an empty one is filled.
            if(this.`getAccountId$platform_release`().isNotEmpty()) return this
           return this.`withAccountId$platform_release`(accountId)
        }

        /** Reads the stored state, treating a missing or incomplete file as absent (regenerate). */
        private fun readCompleteState(storage: FileStorage): IdentityState? =
            when (val loaded = storage.load<IdentityStateWire?>(STATE_FILE, IdentityStateWire::class.java)) {
                is Outcome.Success -> {
                    // A loaded value that cannot become a complete state converts to null.
                    val state = loaded.value?.let { toIdentityStateOrNull(it) }
                    // The warning is raised only when a stored value existed but was incomplete; a
                    // null value returns null without a warning.
                    if (state == null && loaded.value != null) {
                        IdentificationLog.w("Stored identification data is incomplete; regenerating.")
                    }
                    state
                }

                is Outcome.Failure -> {
                    // A read failure is logged and treated like a missing file, which leads
                    // initialize() to regenerate.
                    IdentificationLog.w("Failed to read the stored identification state; treating it as absent.", loaded.error.cause)
                    null
                }
            }
    }
}
