/*
 * Declares the Play Billing product operations the purchase flow needs, on top of plain product
 * lookup. Details are queried asynchronously and handed to a callback, cached through addProducts,
 * and then used to fill BillingFlowParams builders for a purchase or a subscription replacement.
 */
package com.beltatia.platform.services.purchases.google.products;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.services.purchases.ProductsRetriever;

import java.util.List;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;


public interface GoogleProductsManager extends ProductsRetriever {

    /**
     * The callback receives the billing result, the details found and the ids the store could not
     * return.
     */
    void queryProductDetails(BillingClient client,
                             String productType,
                             List<String> productIds,
                             Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> callback);

    /**
     * Takes an untyped list, so the implementation decides which element type it accepts.
     */
    void addProducts(List<?> products);

    void setDetails(BillingFlowParams.Builder builder, String sku);

    void setUpdateParams(BillingFlowParams.Builder builder,
                         String currentSub);

    List<Product> getProductInfoList();

    boolean isEmpty();
}
