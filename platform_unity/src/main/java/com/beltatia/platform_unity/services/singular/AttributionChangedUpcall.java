/*
 * Wraps a serialized attribution snapshot as a zero-argument Kotlin function; the callback guard
 * invokes it only while the engine is alive, and it forwards the string to the native
 * attribution-changed method.
 */
package com.beltatia.platform_unity.services.singular;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The attribution-changed up-call that {@link SingularUnityBridge} hands to the callback guard.
 */
final class AttributionChangedUpcall extends Lambda implements Function0 {
    final String attribution;

    public AttributionChangedUpcall(String attribution) {
        // Kotlin's Lambda takes its arity, zero here to match Function0.
        super(0);
        this.attribution = attribution;
    }

    @Override
    public Object invoke() {
       notifyNative();
       return Unit.INSTANCE;
    }

    public final void notifyNative() {
        SingularUnityBridge.INSTANCE.nativeOnAttributionChanged(attribution);
    }
}
