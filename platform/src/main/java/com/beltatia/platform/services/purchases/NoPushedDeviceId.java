package com.beltatia.platform.services.purchases;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Default pushed device id provider. It always returns null, so the identification's device id is
 * used.
 */
final class NoPushedDeviceId extends AbstractFunction implements IntProvider {
    public static final NoPushedDeviceId INSTANCE = new NoPushedDeviceId();

    public NoPushedDeviceId() {
        super(0);
    }

    @Override
    public final Void invoke() {
        return null;
    }

}
