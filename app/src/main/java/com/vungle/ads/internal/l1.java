/*
 * A no-argument Kotlin function object that keeps the given Context and returns a new f1 built
 * from it on each invoke call.
 */
package com.vungle.ads.internal;

import android.content.Context;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class l1 extends Lambda implements Function0 {

    public final Context a;

    public l1(Context context) {
        super(0);
        this.a = context;
    }

    @Override
    public final Object invoke() {
        return new f1(this.a);
    }
}
