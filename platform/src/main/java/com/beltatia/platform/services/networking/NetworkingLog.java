package com.beltatia.platform.services.networking;

import com.beltatia.platform.utilities.logging.ServiceLog;

/**
 * One shared logger, built once with the service name "Networking".
 */
public final class NetworkingLog extends ServiceLog {
    public static final NetworkingLog INSTANCE = new NetworkingLog();

    private NetworkingLog() {
        super("Networking");
    }
}
