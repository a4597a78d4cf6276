package com.vungle.ads.internal;

import android.content.Context;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Each invoke call builds a new f1 from the stored context; nothing is cached.
 */
public final class l1 extends AbstractFunction implements IntProvider {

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
