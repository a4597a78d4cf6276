package com.beltatia.platform.api.identification;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.PlatformEnvironment;

/**
 * Groups the essential identifiers and session information used throughout the 
 * platform. This includes details about the game, the user, the active 
 * environment, and the current session state.
 */
public interface Identification {

    /**
     * Identifier of the tenant.
     */
    String getTenantId();

    /**
     * Identifier of the project.
     */
    String getProjectId();

    /**
     * The game version. This is NOT the same version as the platform version.
     */
    String getGameVersion();

    /**
     * The game build number.
     */
    String getGameBuildNumber();

    /**
     * The active environment.
     */
    PlatformEnvironment getEnvironment();

    /**
     * Unique identifier for the specific device.
     */
    String getDeviceId();

    /**
     * The native application bundle ID.
     */
    String getBundleId();

    /**
     * The current player.
     */
    Player getPlayer();

    /**
     * The epoch time in milliseconds when the current session started.
     */
    long getCurrentSessionStartEpochMillis();

    /**
     * The epoch time in milliseconds when the previous session started.
     */
    long getPreviousSessionStartEpochMillis();

    /**
     * The platform version.
     */
    String getPlatformVersion();

    /**
     * Returns true if this is the first session.
     */
    boolean isFirstSession();

    /**
     * Returns true if this is a reinstall.
     */
    boolean isReinstall();

    /**
     * An [Event] raised when the player is updated.
     */
    Event<Player> getPlayerUpdatedEvent();

    /**
     * Running count of application sessions.
     */
    long getSessionCount();

    /**
     * Current install information.
     */
    InstallInfo getCurrentInstall();

    /**
     * First install information.
     */
    InstallInfo getFirstInstall();
}
