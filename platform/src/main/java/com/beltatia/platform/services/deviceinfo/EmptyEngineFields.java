/*
 * Supplies the engine-fields provider that DeviceInfoDependencies picks when flag bit 64 is set,
 * producing no device-parameter entries at all.
 */
package com.beltatia.platform.services.deviceinfo;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.MapsKt;

final class EmptyEngineFields extends Lambda implements Function0 {
    /**
     * Shared instance, chosen by DeviceInfoDependencies when flag bit 64 is set.
     */
    public static final EmptyEngineFields INSTANCE = new EmptyEngineFields();

    public EmptyEngineFields() {
        super(0);
    }

    @Override
    public final Map<String, String> invoke() {
        // Every invocation yields a map with no entries, so no device parameters are reported.
        return MapsKt.emptyMap();
    }
}
