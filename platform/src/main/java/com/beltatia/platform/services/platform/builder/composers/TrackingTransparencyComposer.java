/*
 * Builds the tracking transparency service from a context and optional options; make cannot fail
 * and returns the service directly.
 */
package com.beltatia.platform.services.platform.builder.composers;

import android.content.Context;

import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparencyOptions;
import com.beltatia.platform.services.trackingtransparency.TrackingTransparencyDependencies;
import com.beltatia.platform.services.trackingtransparency.TrackingTransparencyImpl;

public final class TrackingTransparencyComposer {
    public static final TrackingTransparencyComposer INSTANCE = new TrackingTransparencyComposer();

    private TrackingTransparencyComposer() {
    }

    public final TrackingTransparency make(Context context, TrackingTransparencyOptions trackingTransparencyOptions) {
        TrackingTransparencyDependencies dependencies = new TrackingTransparencyDependencies(context);
        // Without options, null is passed in their place through the other constructor, together
        // with its extra arguments; options that are given go through unchanged.
        if (trackingTransparencyOptions == null) {
            return new TrackingTransparencyImpl(dependencies, null, 2, null);
        }
        return new TrackingTransparencyImpl(dependencies, trackingTransparencyOptions);
    }
}
