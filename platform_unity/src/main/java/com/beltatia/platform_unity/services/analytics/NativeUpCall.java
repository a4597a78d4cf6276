/*
 * Acts as a Function1 that sends an event's JSON to
 * CustomAnalyticsUnityBridge.nativeOnCustomAnalyticsEvent. The untyped invoke casts its argument,
 * so a non-String value throws ClassCastException.
 */
package com.beltatia.platform_unity.services.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// The default up-call: passes the serialized event to the native method.
final class NativeUpCall extends Lambda implements Function1 {
    public final static NativeUpCall INSTANCE = new NativeUpCall();

    public NativeUpCall() {
        super(1);
    }

    @Override
    public Object invoke(Object eventJson) {
        invoke((String) eventJson);
        return Unit.INSTANCE;
    }

    public final void invoke(String eventJson) {
        CustomAnalyticsUnityBridge.INSTANCE.nativeOnCustomAnalyticsEvent(eventJson);
    }
}
