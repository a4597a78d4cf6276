// Stand-in for Play Services ads identifier (play-services-ads-identifier), only what age assurance
// calls: the advertising id info. (Owner of this stand-in: the platform core area; the lead
// reconciles copies.)
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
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
