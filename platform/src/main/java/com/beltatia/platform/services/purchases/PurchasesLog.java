/*
 * Service log singleton tagged "Purchases". Reach it through INSTANCE, since the constructor is
 * private.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.utilities.logging.ServiceLog;

public final class PurchasesLog extends ServiceLog {

    public static final PurchasesLog INSTANCE = new PurchasesLog();

    private PurchasesLog() {
        super("Purchases");
    }
}
