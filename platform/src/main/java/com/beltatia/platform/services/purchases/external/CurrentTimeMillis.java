/*
 * Supplies the current wall-clock time in milliseconds through a shared zero-argument function.
 */
package com.beltatia.platform.services.purchases.external;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class CurrentTimeMillis extends Lambda implements Function0 {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    public static final CurrentTimeMillis INSTANCE = new CurrentTimeMillis();

    public CurrentTimeMillis() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}
