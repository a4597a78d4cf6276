package com.beltatia.platform_unity.services.analytics;

import dorsavan.host.BaseLambda;
import dorsavan.host.StringCallback;
import dorsavan.host.UnitResult;

/**
 * Default upcall, which hands each encoded event straight to the native receiver.
 */
final class DefaultUpCall extends BaseLambda implements StringCallback {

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

    /**
     * Untyped entry point: the argument must be a String or the cast throws.
     */
    @Override
    public Object invoke(Object json) {
        invoke((String) json);
        return UnitResult.VALUE;
    }
}
