package com.beltatia.platform.services.deviceinfo;

import java.util.Map;

import dorsavan.ads.hj0;
import dorsavan.ads.lz0;
import dorsavan.ads.t90;

final class EmptyEngineFields extends lz0 implements hj0 {
    /**
     * Shared instance, chosen by DeviceInfoDependencies when flag bit 64 is set.
     */
    public static final EmptyEngineFields INSTANCE = new EmptyEngineFields();

    public EmptyEngineFields() {
        super(0);
    }

    @Override
    public final Map<String, String> invoke() {
        return t90.a;
    }
}
