/*
 * Read-only identity values, from environment and build through tenant, player and device, for
 * configuration work.
 */
package com.beltatia.platform.services.configuration;

public interface ConfigurationIdentity {
    String getEnvironment();

    String getGameVersion();

    String getGameBuildNumber();

    String getTenantId();

    String getProjectId();

    String getPlayerAccountId();

    String getDeviceId();

    /**
     * Seconds, not milliseconds, since the Unix epoch.
     */
    long getFirstInstallDateUnixSeconds();

    long getSessionCount();

}
