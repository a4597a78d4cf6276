/*
 * Default up-call held by the bridge: a single shared one-argument function that passes each
 * encoded event string to the bridge's native method and returns Unit.
 */
package com.beltatia.platform_unity.services.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DefaultUpCall extends Lambda implements Function1 {

	public static final DefaultUpCall INSTANCE;

    public DefaultUpCall() {
        super(1);
    }

    public final void invoke(String json) {
        CustomAnalyticsUnityBridge.INSTANCE.nativeOnCustomAnalyticsEvent(json);
    }

    static {
        INSTANCE = new DefaultUpCall();
    }

    @Override
    public Object invoke(Object json) {
        // A non-String argument fails this cast with ClassCastException.
        invoke((String) json);
        return Unit.INSTANCE;
    }
}
