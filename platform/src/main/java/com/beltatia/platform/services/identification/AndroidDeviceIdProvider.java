/*
 * Exposes a device id that DeviceIdGenerator derives from the platform, plus a separate fallback
 * IdProvider that callers can use when that id is empty.
 */
package com.beltatia.platform.services.identification;

import android.content.Context;

import com.beltatia.platform.utilities.idprovider.GuidIdProvider;
import com.beltatia.platform.utilities.idprovider.IdProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AndroidDeviceIdProvider implements DeviceIdProvider {
    private final Context context;
    private final IdProvider fallbackIdProvider;

    @Override
    public IdProvider getFallbackIdProvider() {
        return this.fallbackIdProvider;
    }

    @Override
    public String platformDeviceId() {
        String deviceId = DeviceIdGenerator.INSTANCE.generate(this.context);
        // A null from the generator, which it returns when no Android id was read, becomes an
        // empty string, so callers test for emptiness rather than null.
        return deviceId != null ? deviceId : "";
    }

    public AndroidDeviceIdProvider(Context context, IdProvider fallbackIdProvider) {
    	this.context = context;
        this.fallbackIdProvider = fallbackIdProvider;
    }

    // Default-arguments constructor: bit 2 of the mask substitutes a GuidIdProvider.
    public AndroidDeviceIdProvider(Context context, IdProvider fallbackIdProvider, int mask, DefaultConstructorMarker marker) {
        // IdentificationDependencies passes mask 2 with a null fallback, so the fallback becomes a
        // new GuidIdProvider.
        this(context, (mask & 2) != 0 ? (IdProvider)(new GuidIdProvider()) : fallbackIdProvider);
    }
}
