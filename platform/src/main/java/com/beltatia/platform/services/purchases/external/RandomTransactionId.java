/*
 * Produces a new random UUID string on each call through a shared zero-argument function.
 */
package com.beltatia.platform.services.purchases.external;

import java.util.UUID;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class RandomTransactionId extends Lambda implements Function0 {
    public static final RandomTransactionId INSTANCE = new RandomTransactionId();

    public RandomTransactionId() {
        super(0);
    }

    @Override
    public final String invoke() {
        // randomUUID gives a version 4 UUID, whose toString is the 36-character hyphenated form.
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }
}
