// Stand-in for Play Services' advertising ID client (a Google-only AAR, not rebuilt): a random
// advertising ID kept for the install, with ad tracking allowed; on a device whose user limited ad
// tracking (setLimitAdTracking), the all-zero ID with ad tracking limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static volatile boolean limitAdTracking;

    /** The device's ad tracking setting, as its user sets it. */
    public static void setLimitAdTracking(boolean limited) {
        limitAdTracking = limited;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (limitAdTracking) return new Info("00000000-0000-0000-0000-000000000000", true);
        SharedPreferences prefs = context.getSharedPreferences("ads-identifier-stand-in", Context.MODE_PRIVATE);
        String id = prefs.getString("advertisingId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertisingId", id).apply();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
