package com.beltatia.platform_unity.services.trackingtransparency;

import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyStatus;

import dorsavan.ads.hj0;
import dorsavan.ads.lz0;
import dorsavan.ads.tb2;

/**
 * Forwards a resolved {@link TrackingTransparencyStatus} to the native side as its wire value; one
 * instance is created per delivered event.
 */
final class StatusResolvedUpcall extends lz0 implements hj0 {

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
        return tb2.a;
    }
}
