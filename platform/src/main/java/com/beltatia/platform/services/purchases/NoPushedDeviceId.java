/*
 * A no-argument function whose invoke always returns null. It holds no state, so the single
 * INSTANCE is shared.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


final class NoPushedDeviceId extends Lambda implements Function0 {
    public static final NoPushedDeviceId INSTANCE = new NoPushedDeviceId();

    public NoPushedDeviceId() {
        super(0);
    }

    @Override
    public final Void invoke() {
        return null;
    }

}
