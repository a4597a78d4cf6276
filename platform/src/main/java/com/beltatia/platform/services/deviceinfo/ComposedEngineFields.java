/*
 * Adapts DeviceParametersEngineFields.compose() to a Function0, so every invoke rebuilds the
 * engine field map from current readings.
 */
package com.beltatia.platform.services.deviceinfo;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ComposedEngineFields extends FunctionReferenceImpl implements Function0 {
    public ComposedEngineFields(Object obj) {
        super(0, obj, DeviceParametersEngineFields.class, "compose", "compose()Ljava/util/Map;", 0);
    }

    @Override
    public final Map<String, String> invoke() {
        return ((DeviceParametersEngineFields) this.receiver).compose();
    }
}
