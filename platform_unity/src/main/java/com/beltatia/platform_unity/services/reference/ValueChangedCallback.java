package com.beltatia.platform_unity.services.reference;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Subscriber to the service's value-changed event that tells Unity a value changed, while
 * {@link ReferenceUnityBridge#callbackEnabled} is set.
 */
final class ValueChangedCallback extends Lambda implements Function2 {

    public static final ValueChangedCallback INSTANCE = new ValueChangedCallback();

    public ValueChangedCallback() {
        super(2);
    }

    @Override
    public Object invoke(Object subscriber, Object value) {
        // The value arrives boxed; any Number is narrowed to int.
        invoke((ReferenceUnityBridge) subscriber, ((Number) value).intValue());
        return Unit.INSTANCE;
    }

    // The subscriber and the new value go unused; Unity is only told that the value changed.
    public final void invoke(ReferenceUnityBridge bridge, int value) {
        // Read on every change, so enabling or disabling takes effect at once without
        // resubscribing.
        if (ReferenceUnityBridge.callbackEnabled) {
            ReferenceUnityBridge.INSTANCE.nativeOnValueChanged();
        }
    }
}
