package com.beltatia.platform.services.purchases.legacy.google;

import com.eldatec.libs.core.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import dorsavan.ads.ax1;
import dorsavan.ads.ir;
import dorsavan.ads.ku0;
import dorsavan.ads.v90;

/**
 * Every mutator reassigns the field instead of calling methods on the current set.
 */
public final class PurchasedProductsManager {
    private Set<GooglePurchase> purchasedProducts = v90.a;

    public final void addPurchase(GooglePurchase googlePurchase) {
        this.purchasedProducts = ax1.F(this.purchasedProducts, googlePurchase);
    }

    public final void removePurchase(GooglePurchase googlePurchase) {
        this.purchasedProducts = ax1.E(this.purchasedProducts, googlePurchase);
    }

    public final List<GooglePurchase> getPurchasedProducts() {
        return ir.s0(this.purchasedProducts);
    }

    public final void clearPurchases() {
        this.purchasedProducts = v90.a;
    }

    /**
     * Returns the first purchase whose sku passes ku0.b against id, or null if none does. With
     * several purchases for one sku, set iteration order decides which is returned.
     */
    public final GooglePurchase getPurchase(String id) {
        Object match;
        Logger.log(this, "Getting purchase with id: " + id);
        Iterator<GooglePurchase> it = this.purchasedProducts.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (ku0.b(((GooglePurchase) match).getSku(), id)) {
                break;
            }
        }
        return (GooglePurchase) match;
    }
}
