// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    public enum AdaptiveType {
        NONE,
        ANCHORED,
        INLINE
    }

    /**
     * Both settings are dropped here, unlike the SDK, whose configuration keeps its adaptive type
     * and width.
     */
    private MaxAdViewConfiguration(AdaptiveType adaptiveType, int adaptiveWidth) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.NONE;
        private int adaptiveWidth = -1;

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        public Builder setAdaptiveWidth(int adaptiveWidth) {
            this.adaptiveWidth = adaptiveWidth;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveType, adaptiveWidth);
        }
    }
}
