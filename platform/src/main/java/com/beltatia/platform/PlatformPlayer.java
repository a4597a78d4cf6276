/*
 * Returns the device's Build.MODEL through a static method; the singleton INSTANCE holds no state.
 */
package com.beltatia.platform;

import android.os.Build;

public final class PlatformPlayer {

    public static final String getDeviceName() {
        String str = Build.MODEL;
        return str;
    }

    public static final PlatformPlayer INSTANCE;

    private PlatformPlayer() {

    }

    static {

        INSTANCE = new PlatformPlayer();
    }

}
