package com.beltatia.platform.services.purchases.legacy.google.products;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.beltatia.platform.services.purchases.legacy.ProductInfo;
import com.beltatia.platform.services.purchases.legacy.google.GoogleProductInfoMapperKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;


/**
 * Manages product details for Google play billing implementation.
 */
public final class ProductDetailsManager implements GoogleProductsManager {
    // Private map of product details.
    private Map<String, ProductDetails> products = MapsKt.emptyMap();

    /**
     * Handles the result of querying product details and invokes the callback with the appropriate parameters.
     *
     * @param callback the callback to handle the result
     * @param billingResult the BillingResult from the query
     * @param queryProductDetailsResult the QueryProductDetailsResult containing product details
     */
    public static void handleQueryProductDetailsResult(
            Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> callback,
            BillingResult billingResult,
            QueryProductDetailsResult queryProductDetailsResult) {
        // Called from the billing client's result listener; the callback gets the billing result,
        // the fetched details and the ids that were not fetched.
        processQueryResult(callback, billingResult, queryProductDetailsResult);
    }

    /**
     * Processes the result of querying product details and invokes the provided callback.
     *
     * @param callback the callback to handle the result
     * @param billingResult the result from the billing query
     * @param queryProductDetailsResult the query result containing product details
     */
    private static void processQueryResult(
            Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> callback,
            BillingResult billingResult,
            QueryProductDetailsResult queryProductDetailsResult) {
        // Gets the list of unfetched products.
        List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();

        // Transforms unfetched products to their IDs.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) unfetchedProductList, 10));
        // Keeps the order of the unfetched list; when every product was fetched, the callback
        // receives an empty id list.
        for (Object obj : unfetchedProductList) {
            arrayList.add(((UnfetchedProduct) obj).getProductId());
        }

        // Retrieves the list of fetched product details.
        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

        // Invokes the callback with the billing result, fetched products, and unfetched product IDs.
        callback.invoke(billingResult, productDetailsList, (List<String>) arrayList);
    }

    /**
     * {@inheritDoc}
     * Adds a list of product details to the internal map, indexed by product ID.
     */
    @Override
    public void addProducts(List<?> products) {
        // Maps the list of products to a list of ProductDetails.
        Iterable<ProductDetails> productDetailsList = (Iterable<ProductDetails>) (Iterable) products;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(productDetailsList, 10));
        // Elements are cast to ProductDetails during iteration, so a list holding any other type
        // fails here with a ClassCastException.
        for (ProductDetails productDetails : productDetailsList) {
            // Casts the product to ProductDetails and adds it to the list.
            ProductDetails productDetailsCast = (ProductDetails) (ProductDetails) productDetails;
            arrayList.add(productDetailsCast);
        }

        // Creates a map with product IDs as keys and ProductDetails as values, with a capacity of at least 16.
        Map productDetailsMap = new LinkedHashMap(Math.max(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(arrayList, 10)), 16));
        // The map is rebuilt from scratch and never merged. Products from earlier calls that are
        // missing from this list are dropped, and an empty list leaves the manager with no
        // products.
        for (Object productDetails : arrayList) {
            ProductDetails productDetailsKey = (ProductDetails) (ProductDetails) productDetails;
            // A duplicate product ID overwrites the earlier value but keeps its first position,
            // since LinkedHashMap preserves insertion order. For example, ids [a, b, a] give a map
            // ordered a then b, holding the second details for a.
            String productId = productDetailsKey.getProductId();
            // Places the product details in the map, using the product ID as the key.
            productDetailsMap.put(productId, productDetails);
        }

        // Updates the products field with the new map of products.
        this.products = productDetailsMap;
    }

    /**
     * {@inheritDoc}
     * If no product with the given ID is found, null is returned.
     */
    @Override
    public ProductInfo getProductInfo(String productId) {
        // Only products from the latest addProducts call are found; any other ID yields null
        // rather than an exception.
        ProductDetails productDetails = (ProductDetails) this.products.get(productId);
        if (productDetails != null) {
            return GoogleProductInfoMapperKt.toProductInfo(productDetails);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     * Retrieves a list of {@link ProductInfo} from the internal map of product details.
     */
    @Override
    public List<ProductInfo> getProductInfoList() {
        // Maps every stored product details entry to a ProductInfo.
        Map<String, ProductDetails> products = this.products;
        // Follows the map's order, which is the order products were passed to addProducts. The
        // list is empty after an addProducts call with an empty list.
        ArrayList<ProductInfo> productInfoList = new ArrayList<>(products.size());
        for (Map.Entry<String, ProductDetails> entry : products.entrySet()) {
            productInfoList.add(GoogleProductInfoMapperKt.toProductInfo(entry.getValue()));
        }
        return productInfoList;
    }

    /**
     * {@inheritDoc}
     * Determines if the internal map of products is empty.
     */
    @Override
    public boolean isEmpty() {
        // Returns true if the products map is empty, false otherwise.
        return this.products.isEmpty();
    }

    /**
     * {@inheritDoc}
     * Queries the Google Play Billing Client for product details based on the provided parameters.
     */
    @Override
    public void queryProductDetails(
            BillingClient billingClient,
            String type,
            List<String> productIds,
            Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> block) {
        // Creates a list of Product objects by mapping over the productIds.
        Iterable<String> productIdsList = productIds;
        // Every ID is queried with the same type in one request, so products of different types
        // need separate calls. Duplicate IDs are passed through unchanged.
        ArrayList<QueryProductDetailsParams.Product> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(productIdsList, 10));
        for (String productId : productIdsList) {
            // Creates a Product for each productId with the given type.
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(type)
                    .build();
            arrayList.add(product);
        }

        // Constructs the QueryProductDetailsParams with the list of products.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(arrayList)
                .build();

        // Queries the Billing Client with the constructed parameters.
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, queryProductDetailsResult) ->
                        handleQueryProductDetailsResult(block, billingResult, queryProductDetailsResult));
    }

    /**
     * {@inheritDoc}
     * Sets the product details for a specific product based on productId.
     */
    @Override
    public void setDetails(BillingFlowParams.Builder builder, String productId) {
        // Retrieves product details from the products map
        ProductDetails product = (ProductDetails) this.products.get(productId);
        // An unknown productId sets nothing on the builder and raises no error.
        if (product != null) {
            // Starts constructing ProductDetailsParams with the product details
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product);

            // Gets subscription offer details to check for an offer token
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferList = product.getSubscriptionOfferDetails();
            // One-time products report no subscription offers, so no offer token is set for them.
            // For subscriptions, only the single offer picked below is used, and a missing offer
            // or token leaves the token unset.
            if (subscriptionOfferList != null) {
                // Gets the first subscription offer or null if none exist
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) CollectionsKt.firstOrNull(subscriptionOfferList);

                // Retrieves the offer token, if available
                String offerToken = subscriptionOfferDetails != null ? subscriptionOfferDetails.getOfferToken() : null;

                // Sets the offer token in the productDetailsParams if not null
                if (offerToken != null) {
                    productDetailsParams.setOfferToken(offerToken);
                }
            }

            // Sets the productDetailsParams to the builder in a list
            builder.setProductDetailsParamsList(CollectionsKt.listOf(productDetailsParams.build()));
        }
    }

    /**
     * {@inheritDoc}
     * Sets the subscription update parameters in the BillingFlowParams.
     */
    @Override
    public void setUpdateParams(BillingFlowParams.Builder builder, String purchaseId) {
        // Constructs the SubscriptionUpdateParams with the provided purchaseId and replacement mode
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseId)  // Sets the token of the subscription to be updated
                        .setSubscriptionReplacementMode(1)  // Sets the replacement mode
                        .build();

        // Sets the SubscriptionUpdateParams in the BillingFlowParams builder
        builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
    }
}
