package com.beltatia.platform.services.trackingtransparency;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.beltatia.ageassurance.AdIdSwapperKt;

public final class PlayServicesAdvertisingIdProvider implements AdvertisingIdProvider {

    private final Context context;

    public PlayServicesAdvertisingIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String readAdvertisingId() {
        try {
            // On any failure this returns an empty string, which the resolver treats as blank and
            // turns into DENIED.
            return String.valueOf(AdIdSwapperKt.getOriginalId(AdvertisingIdClient.getAdvertisingIdInfo(this.context)));
        } catch (Exception e) {
            TrackingTransparencyLog.INSTANCE.w("Could not retrieve Google Advertising ID; attribution/targeting may be degraded.", e);
            return "";
        }
    }

    @Override
    public boolean readLimitAdTrackingEnabled() {
        try {
            // This is a second, separate Play services lookup, so the ID and the flag come from
            // two different calls.
            return AdIdSwapperKt.getOriginalIsLimitAdTrackingEnabled(AdvertisingIdClient.getAdvertisingIdInfo(this.context));
        } catch (Exception e) {
            TrackingTransparencyLog.INSTANCE.w("Could not retrieve the limit-ad-tracking flag; answering false as shipped.", e);
            // On failure tracking counts as not limited, so the status then depends on the ID read
            // alone.
            return false;
        }
    }
}
