package com.beltatia.platform.services.analytics;

import com.eldatec.libs.core.Logger;

/**
 * Told the length of each closed session, in seconds, when its close event goes to upload.
 */
public abstract class OnSessionCloseListener {
    public abstract void OnUploadCloseEventWithSessionLength(double sessionLength);

    /** The listener used when none is given: it only logs the length. */
    public static OnSessionCloseListener createDefaultSessionCloseListener() {
        return new OnSessionCloseListener() {
            @Override
            public void OnUploadCloseEventWithSessionLength(double sessionLength) {
                Logger.log(OnSessionCloseListener.class, "Session closed after %s s", sessionLength);
            }
        };
    }
}
