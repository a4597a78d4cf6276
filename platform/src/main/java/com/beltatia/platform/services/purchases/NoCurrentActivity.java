package com.beltatia.platform.services.purchases;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Default current activity provider. It always returns null until a real provider is set.
 */
final class NoCurrentActivity extends AbstractFunction implements IntProvider {
    public static final NoCurrentActivity INSTANCE = new NoCurrentActivity();

    public NoCurrentActivity() {
        super(0);
    }

    @Override
    public final Void invoke() {
        return null;
    }

}
