// Stand-in for UMP's ConsentDebugSettings (see UserMessagingPlatform): geography 1 is the EEA.
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {
    final int debugGeography;
    private final boolean testDevice;

    private ConsentDebugSettings(int debugGeography, boolean testDevice) {
        this.debugGeography = debugGeography;
        this.testDevice = testDevice;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public static final class Builder {
        private int debugGeography;
        private boolean forceTesting;

        /**
         * The context is ignored. This stub keeps no hashed test device IDs, so only
         * setForceTesting makes isTestDevice true.
         */
        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            this.debugGeography = geography;
            return this;
        }

        public Builder setForceTesting(boolean forceTesting) {
            this.forceTesting = forceTesting;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, forceTesting);
        }
    }
}
