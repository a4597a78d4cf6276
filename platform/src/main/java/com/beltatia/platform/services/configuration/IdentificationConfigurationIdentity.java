/*
 * Implements the configuration identity by reading each value from the Identification service on
 * every call, with no caching, so results follow that service's current state.
 */
package com.beltatia.platform.services.configuration;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.utilities.time.UnixTimeKt;

public final class IdentificationConfigurationIdentity implements ConfigurationIdentity {
    private final Identification identification;

    public IdentificationConfigurationIdentity(Identification identification) {
        // A null Identification is rejected at construction with NullPointerException.
        identification.getClass();
        this.identification = identification;
    }

    @Override
    public String getDeviceId() {
        return this.identification.getDeviceId();
    }

    @Override
    public String getEnvironment() {
        // The environment is reported in its lowercase string form.
        return this.identification.getEnvironment().toLowercaseString();
    }

    @Override
    public long getFirstInstallDateUnixSeconds() {
        // Install time is held as epoch milliseconds and converted here to the Unix seconds the
        // interface requires.
        return UnixTimeKt.unixSecondsFromEpochMillis(this.identification.getFirstInstall().getGameInstallEpochMillis());
    }

    @Override
    public String getGameBuildNumber() {
        return this.identification.getGameBuildNumber();
    }

    @Override
    public String getGameVersion() {
        return this.identification.getGameVersion();
    }

    @Override
    public String getPlayerAccountId() {
        // The account id comes from the player sub-object, which is read again on each call.
        return this.identification.getPlayer().getAccountId();
    }

    @Override
    public String getProjectId() {
        return this.identification.getProjectId();
    }

    @Override
    public long getSessionCount() {
        return this.identification.getSessionCount();
    }

    @Override
    public String getTenantId() {
        return this.identification.getTenantId();
    }
}
