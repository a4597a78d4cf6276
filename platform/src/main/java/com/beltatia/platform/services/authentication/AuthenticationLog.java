package com.beltatia.platform.services.authentication;

import com.beltatia.platform.utilities.logging.ServiceLog;

/* Logger for the Authentication service. */
public final class AuthenticationLog extends ServiceLog {

    /**
     * Single shared instance. It passes "Authentication" to ServiceLog as its name.
     */
    public static final AuthenticationLog INSTANCE = new AuthenticationLog();

    private AuthenticationLog() {
        super("Authentication");
    }
}
