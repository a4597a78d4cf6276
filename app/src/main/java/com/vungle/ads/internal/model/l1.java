/*
 * Exposes serializer(), which returns whatever k1.a holds on each call.
 */
package com.vungle.ads.internal.model;

import kotlinx.serialization.KSerializer;

public final class l1 {

    public final KSerializer serializer() {
        return k1.a;
    }
}
