/*
 * Implements d; each a(Bundle, h) call builds a new lazy holder, so network.r is looked up through
 * the service locator for the stored context every time, then b() runs and 0 is returned.
 */
package com.vungle.ads.internal.task;

import android.content.Context;
import android.os.Bundle;

import com.vungle.ads.internal.util.PathProvider;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class m implements d {
    public final Context a;

    public m(Context context, PathProvider path) {
        context.getClass();
        // path is only null-checked and is never kept.
        path.getClass();
        this.a = context;
    }

    @Override
    public final int a(Bundle bundle, h schedulable) {
        // A null bundle or schedulable throws here, before any lookup.
        bundle.getClass();
        schedulable.getClass();
        ((com.vungle.ads.internal.network.r) LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new l(this.a)).getValue()).b();
        return 0;
    }
}
