/*
 * Holds the current set of purchases in memory. Every change replaces the set with a new one, and
 * getPurchasedProducts copies it into a list, so a list handed out earlier does not see later adds
 * or removals. Set semantics keep a single copy of purchases that compare equal.
 */
package com.beltatia.platform.services.purchases.google;

import com.eldatec.libs.core.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;


public final class PurchasedProductsManager {
    private Set<GooglePurchase> purchasedProducts = SetsKt.emptySet();

    public final void addPurchase(GooglePurchase purchase) {
        this.purchasedProducts = (Set<GooglePurchase>)SetsKt.plus((Set)this.purchasedProducts, purchase);
    }

    public final void clearPurchases() {
        this.purchasedProducts = SetsKt.emptySet();
    }

    /**
     * Returns the first purchase, in set iteration order, whose sku equals the argument under a
     * null-tolerant comparison, or null when none matches.
     */
    public final GooglePurchase getPurchase(String sku) {
        Logger.log(this, "Getting purchase with id: " + sku);
        Iterator iterator = ((Iterable)this.purchasedProducts).iterator();
        GooglePurchase p;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            p = (GooglePurchase)iterator.next();
        } while(!Intrinsics.areEqual(p.getSku(), sku));

        return p;
    }

    public final List<GooglePurchase> getPurchasedProducts() {
        return CollectionsKt.toList((Iterable)this.purchasedProducts);
    }

    public final void removePurchase(GooglePurchase purchase) {
        this.purchasedProducts = (Set<GooglePurchase>)SetsKt.minus((Set)this.purchasedProducts, purchase);
    }
}
