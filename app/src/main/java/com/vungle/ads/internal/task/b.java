package com.vungle.ads.internal.task;

import android.content.Context;

import com.vungle.ads.internal.ServiceLocator;
import com.vungle.ads.internal.persistence.FilePreferences;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

public final class b extends AbstractFunction implements IntProvider {

    public final Context a;

    public b(Context context) {
        super(0);
        this.a = context;
    }

    @Override
    public final Object invoke() {
        // Looks up FilePreferences through the service locator for this context on every invoke
        // call.
        return ServiceLocator.d.a(this.a).getService(FilePreferences.class);
    }
}
