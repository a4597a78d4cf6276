package com.beltatia.platform.services.purchases;

import android.app.Activity;

import com.beltatia.platform.services.platform.WildlifePlatformImpl;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Looks up the tracked activity on each invoke and never holds on to one. It can return null when
 * the tracker has none.
 */
final class CurrentActivityProvider extends AbstractFunction implements IntProvider {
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
