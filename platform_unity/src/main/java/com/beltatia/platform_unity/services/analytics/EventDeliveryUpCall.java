/*
 * Defers one native up-call. It captures a serialized event and, when invoked, passes it to
 * AnalyticsUnityBridge.nativeOnEventDelivered, returning Unit as a Function0 must.
 */
package com.beltatia.platform_unity.services.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Hands one serialized event to the native up-call.
final class EventDeliveryUpCall extends Lambda implements Function0 {
    final String json;

    public EventDeliveryUpCall(String json) {
        super(0);
        this.json = json;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        AnalyticsUnityBridge bridge = AnalyticsUnityBridge.INSTANCE;

        bridge.nativeOnEventDelivered(json);
    }
}
