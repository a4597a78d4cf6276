/*
 * Supplies the bundle id as the stored context's package name, read on every call with no caching
 * or fallback.
 */
package com.beltatia.platform.services.identification;

import android.content.Context;

public final class AndroidBundleIdProvider implements BundleIdProvider
{
    private final Context context;

    @Override
    public String bundleId() {
        return this.context.getPackageName();
    }

    public AndroidBundleIdProvider(Context context) {
    	this.context = context;
    }


}
