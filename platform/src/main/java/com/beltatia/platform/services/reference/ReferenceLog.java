package com.beltatia.platform.services.reference;

import com.beltatia.platform.utilities.logging.ServiceLog;

public final class ReferenceLog extends ServiceLog {
    public static final ReferenceLog INSTANCE = new ReferenceLog();

    private ReferenceLog() {
        super("Reference");
    }
}
