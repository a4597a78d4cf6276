/*
 * Keeps an in-memory set of GooglePurchase objects. Each change replaces the field with a new set
 * built by SetsKt.plus or minus rather than changing the existing one. Purchases that are equal
 * under equals collapse into one entry. getPurchasedProducts returns a list copied from the
 * current set, so later changes do not affect lists already returned.
 */
package com.beltatia.platform.services.purchases.legacy.google;

import com.eldatec.libs.core.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class PurchasedProductsManager {
    private Set<GooglePurchase> purchasedProducts = SetsKt.emptySet();

    public final void addPurchase(GooglePurchase googlePurchase) {
        // Adding a purchase that is equal to one already stored leaves the contents unchanged.
        this.purchasedProducts = SetsKt.plus(this.purchasedProducts, googlePurchase);
    }

    public final void removePurchase(GooglePurchase googlePurchase) {
        this.purchasedProducts = SetsKt.minus(this.purchasedProducts, googlePurchase);
    }

    public final List<GooglePurchase> getPurchasedProducts() {
        return CollectionsKt.toList(this.purchasedProducts);
    }

    /**
     * Resets to an empty set; lists returned earlier keep their old contents.
     */
    public final void clearPurchases() {
        this.purchasedProducts = SetsKt.emptySet();
    }

    /**
     * Returns the first purchase whose sku passes Intrinsics.areEqual against id, or null if none does. With
     * several purchases for one sku, set iteration order decides which is returned.
     */
    public final GooglePurchase getPurchase(String id) {
        Object match;
        // The loop stops at the first matching sku; when no purchase matches, match is set to null
        // before the break.
        Logger.log(this, "Getting purchase with id: " + id);
        Iterator<GooglePurchase> it = this.purchasedProducts.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (Intrinsics.areEqual(((GooglePurchase) match).getSku(), id)) {
                break;
            }
        }
        return (GooglePurchase) match;
    }
}
