// Part of the Play Billing stand-in (not the real library): the Play Store's side as one device
// sees it. The catalog (products) may be filled by anyone; owned purchases and the
// answer to the next purchase flow are set only by a test's own call, so that outside tests
// every purchase ends unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPlayStore {
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final Map<String, Purchase> answers = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static String countryCode = "US";

    private StandInPlayStore() {
    }

    /** Lists a product: type "inapp" or "subs", a price in micros and its currency. */
    public static synchronized void addProduct(String productId, String type, String title, long priceMicros, String currencyCode) {
        catalog.put(productId, new ProductDetails(productId, type, title, priceMicros, currencyCode));
    }

    /** For tests only: the next purchase flow of the purchase's product ends with this purchase. */
    public static synchronized void answerNextPurchase(Purchase purchase) {
        answers.put(purchase.getProducts().get(0), purchase);
    }

    /** For tests only: a purchase this account already owns (restore, already owned). */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static synchronized void reset() {
        catalog.clear();
        answers.clear();
        owned.clear();
        acknowledged.clear();
        countryCode = "US";
    }

    public static synchronized List<String> acknowledgedTokens() {
        return new ArrayList<>(acknowledged);
    }

    static synchronized String countryCode() {
        return countryCode;
    }

    static synchronized ProductDetails product(String productId) {
        return catalog.get(productId);
    }

    static synchronized Purchase takeAnswer(String productId) {
        Purchase purchase = answers.remove(productId);
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) owned.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = catalog.get(purchase.getProducts().get(0));
            if ((details == null ? BillingClient.ProductType.INAPP : details.getProductType()).equals(productType)) result.add(purchase);
        }
        return result;
    }

    static synchronized boolean acknowledge(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                acknowledged.add(token);
                return true;
            }
        }
        return false;
    }
}
