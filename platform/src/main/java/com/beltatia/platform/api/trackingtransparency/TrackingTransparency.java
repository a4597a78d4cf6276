package com.beltatia.platform.api.trackingtransparency;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.PlatformBindingApi;

/**
 * Advertisement ID and tracking status; the resolved event is where a PENDING status later reports
 * GRANTED or DENIED.
 */
public interface TrackingTransparency {
    /**
     * Gets the device's advertisement ID value.
     *
     * @return the advertisement ID of the device.
     */
    String getAdvertisementId();

    /**
     * Gets the current tracking transparency status.
     *
     * @return the current [TrackingTransparencyStatus].
     */
    TrackingTransparencyStatus getStatus();

    Event<TrackingTransparencyStatus> getStatusResolvedEvent();

    /*
     * Static fields and methods within interface block have to be
     * accessed via static companion object.
     */
    final class Companion {

        public static final com.beltatia.platform.api.trackingtransparency.TrackingTransparency.Companion
        INSTANCE
                = new com.beltatia.platform.api.trackingtransparency.TrackingTransparency.Companion();

        private static final String ZEROED_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000";

        private Companion() {
        }

        public final String getZEROED_ADVERTISING_ID() {
            return ZEROED_ADVERTISING_ID;
        }

        @PlatformBindingApi
        public static void getZEROED_ADVERTISING_ID$annotations() {
        }
    }
}
