package com.beltatia.platform.api.identification

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.PlatformEnvironment

/**
 * Groups the essential identifiers and session information used throughout the 
 * platform. This includes details about the game, the user, the active 
 * environment, and the current session state.
 */
interface Identification {

    /**
     * Identifier of the tenant.
     */
    val tenantId: String

    /**
     * Identifier of the project.
     */
    val projectId: String

    /**
     * The game version. This is NOT the same version as the platform version.
     */
    val gameVersion: String

    /**
     * The game build number.
     */
    val gameBuildNumber: String

    /**
     * The active environment.
     */
    val environment: PlatformEnvironment

    /**
     * Unique identifier for the specific device.
     */
    val deviceId: String

    /**
     * The native application bundle ID.
     */
    val bundleId: String

    /**
     * The current player.
     */
    val player: Player

    /**
     * The epoch time in milliseconds when the current session started.
     */
    val currentSessionStartEpochMillis: Long

    /**
     * The epoch time in milliseconds when the previous session started.
     */
    val previousSessionStartEpochMillis: Long

    /**
     * The platform version.
     */
    val platformVersion: String

    /**
     * Returns true if this is the first session.
     */
    val isFirstSession: Boolean

    /**
     * Returns true if this is a reinstall.
     */
    val isReinstall: Boolean

    /**
     * An [Event] raised when the player is updated.
     */
    val playerUpdatedEvent: Event<Player>

    /**
     * Running count of application sessions.
     */
    val sessionCount: Long

    /**
     * Current install information.
     */
    val currentInstall: InstallInfo

    /**
     * First install information.
     */
    val firstInstall: InstallInfo
}
