package com.beltatia.platform_unity.services.trackingtransparency;

import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Forwards a resolved {@link TrackingTransparencyStatus} to the native side as its wire value; one
 * instance is created per delivered event.
 */
final class StatusResolvedUpcall extends Lambda implements Function0 {

    /** The status forwarded to {@code nativeOnStatusResolved}. */
    final TrackingTransparencyStatus status;

    /**
     * The status must be non-null, because forwardStatus calls getWireValue on it.
     */
    public StatusResolvedUpcall(TrackingTransparencyStatus status) {
        super(0);
        this.status = status;
    }

    /**
     * The wire value is read when the guard runs the up-call, not when the instance is created.
     */
    public final void forwardStatus() {
        TrackingTransparencyUnityBridge.INSTANCE.nativeOnStatusResolved(status.getWireValue());
    }

    @Override
    public Object invoke() {
        forwardStatus();
        return Unit.INSTANCE;
    }
}
