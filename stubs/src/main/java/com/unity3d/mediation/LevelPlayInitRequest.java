// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation;

/**
 * Keeps only the app key; the user id given to withUserId is dropped here, unlike LevelPlay's
 * request.
 */
public final class LevelPlayInitRequest {
    private final String appKey;

    private LevelPlayInitRequest(String appKey, String userId) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public static final class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, userId);
        }
    }
}
