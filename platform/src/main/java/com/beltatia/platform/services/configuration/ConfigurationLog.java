package com.beltatia.platform.services.configuration;

import com.beltatia.platform.utilities.logging.ServiceLog;

public final class ConfigurationLog extends ServiceLog {
    public static final ConfigurationLog INSTANCE = new ConfigurationLog();

    private ConfigurationLog() {
        // Tag under which this service's log output is written.
        super("Configuration");
    }
}
