/*
 * Defers forwarding of one serialized event. The up-call function is fetched from
 * CustomAnalyticsUnityBridge only when invoked, so the function in place at run time, not at
 * construction, receives the JSON.
 */
package com.beltatia.platform_unity.services.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Hands one serialized event to the current up-call.
final class ForwardedEventUpCall extends Lambda implements Function0 {
    final String json;

    public ForwardedEventUpCall(String json) {
        super(0);
        this.json = json;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        Function1 upCall = CustomAnalyticsUnityBridge.INSTANCE.getUpCall$platform_unity_release();

        upCall.invoke(json);
    }
}
