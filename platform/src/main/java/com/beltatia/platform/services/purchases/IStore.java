/*
 * Declares what a store backend offers: loading the product list, starting one-off and
 * subscription purchases from an Activity with a purchase hash, restoring purchases, finishing
 * transactions, and replacing its product and consumable sets.
 */
package com.beltatia.platform.services.purchases;

import android.app.Activity;

import com.beltatia.platform.api.purchases.Product;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IStore {

    List<Product> getProductsList();

    void requestProducts();

    void requestNewProducts(Map<String, Integer> productIds);

    void requestPurchase(String sku, Activity activity, String purchaseHash);

    void requestSubscription(String offerToken, Activity activity, String sku, String purchaseHash);

    void restorePurchases();


    void finishTransaction(String transactionId, boolean isConsumable);

    void updateInstance(Map<String, Integer> products, Set<String> consumables);

}
