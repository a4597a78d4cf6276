/*
 * A no-argument Kotlin function object holding a Context. On each invoke it fetches the network.r
 * service from the ServiceLocator that ServiceLocator.d.a returns for that Context.
 */
package com.vungle.ads.internal.task;

import android.content.Context;

import com.vungle.ads.internal.ServiceLocator;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class l extends Lambda implements Function0 {

    public final Context a;

    public l(Context context) {
        super(0);
        this.a = context;
    }

    @Override
    public final Object invoke() {
        return ServiceLocator.d.a(this.a).getService(com.vungle.ads.internal.network.r.class);
    }
}
