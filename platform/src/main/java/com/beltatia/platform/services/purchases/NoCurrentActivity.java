/*
 * A no-argument function whose invoke always returns null. It holds no state, so the single
 * INSTANCE is shared.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


final class NoCurrentActivity extends Lambda implements Function0 {
    public static final NoCurrentActivity INSTANCE = new NoCurrentActivity();

    public NoCurrentActivity() {
        super(0);
    }

    @Override
    public final Void invoke() {
        return null;
    }

}
