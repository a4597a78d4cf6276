/*
 * Contract for a store backend: the factory returns one, and callers use it to load products,
 * start purchases or subscriptions, restore purchases and finish transactions.
 */
package com.beltatia.platform.services.purchases.legacy;

import android.app.Activity;

import java.util.List;
import java.util.Set;

public interface IStore {
    public void restorePurchases();
    public void requestNewProducts(Set<String> products, Set<String> consumables);
    public void updateInstance(Set<String> products, Set<String> consumables, Set<String> enabledServices);
    public void requestPurchase(String sku, Activity activity, String payload);
    public void requestSubscription(String sku, Activity activity, String payload, String offerToken);
    public void requestProducts();
    public List<ProductInfo> getProductsList();
    /**
     * Takes the sku of the transaction being finished and a flag saying whether its purchase was
     * verified.
     */
    public void finishTransaction(String sku, boolean purchaseVerified);
}
