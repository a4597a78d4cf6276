/*
 * Looks up product details by sku; the factory gives PurchasesAnalytics one of these.
 */
package com.beltatia.platform.services.purchases.legacy;

public interface ProductsRetriever {
    ProductInfo getProductInfo(String sku);
}
