/*
 * Returns the activity that the built platform's activity tracker reports as current, as a
 * no-argument function. It reads the tracker on every call and never holds an activity itself.
 */
package com.beltatia.platform.services.purchases;

import android.app.Activity;

import com.beltatia.platform.services.platform.WildlifePlatformImpl;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


final class CurrentActivityProvider extends Lambda implements Function0 {
    final WildlifePlatformImpl built;

    public CurrentActivityProvider(WildlifePlatformImpl wildlifePlatformImpl) {
        super(0);
        this.built = wildlifePlatformImpl;
    }

    @Override
    public final Activity invoke() {
        return this.built.getActivityTracker$platform_release().getCurrent();
    }

}
