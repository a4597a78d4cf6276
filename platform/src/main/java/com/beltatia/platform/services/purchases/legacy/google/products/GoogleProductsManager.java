package com.beltatia.platform.services.purchases.legacy.google.products;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.beltatia.platform.services.purchases.legacy.ProductInfo;
import com.beltatia.platform.services.purchases.legacy.ProductsRetriever;

import java.util.List;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;


/**
 * Interface for managing Google products and handling product details.
 *
 * Extends {@link ProductsRetriever}, and provides additional functionality
 * for working with Google's billing client and products.
 */
public interface GoogleProductsManager extends ProductsRetriever {

    /**
     * Adds a collection of Google products to the manager.
     *
     * @param googleProducts the list of Google product objects to be added.
     */
    void addProducts(List<?> googleProducts);

    /**
     * Retrieves a list of product information for the stored products.
     *
     * @return a list of ProductInfo objects representing the stored products.
     */
    List<ProductInfo> getProductInfoList();

    /**
     * Checks if there are any products currently stored in the manager.
     *
     * @return true if there are no products, false otherwise.
     */
    boolean isEmpty();

    /**
     * Queries the product details from the BillingClient.
     *
     * @param billingClient the BillingClient instance used for queries.
     * @param type          the type of product to query.
     * @param productIds    the list of product IDs to fetch details for.
     * @param block         the callback to handle the result of the query.
     */
    void queryProductDetails(BillingClient billingClient, String type, List<String> productIds, Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> block);

    /**
     * Sets up the product details for the specified billing flow.
     *
     * @param builder    the BillingFlowParams builder to set details on.
     * @param productId  the ID of the product to set details for.
     */
    void setDetails(BillingFlowParams.Builder builder, String productId);

    /**
     * Sets the update parameters for a purchase subscription.
     *
     * @param builder    the BillingFlowParams builder to set update parameters on.
     * @param purchaseId the purchase token of the subscription being replaced.
     */
    void setUpdateParams(BillingFlowParams.Builder builder, String purchaseId);
}
