/*
 * Fetches Play Billing product details, caches them by product id and turns them into Product
 * values or purchase-flow parameters. queryProductDetails builds one query for a list of ids of
 * one type and, when the store replies, passes the found details and the ids of unfetched products
 * to the caller's callback. The caller is expected to feed the found details back through
 * addProducts, which replaces the cache. getProductInfo, getProductInfoList, isEmpty and
 * setDetails read only that cache, so before addProducts they see no products.
 */
package com.beltatia.platform.services.purchases.google.products;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.services.purchases.ProductTypeRegistry;
import com.beltatia.platform.services.purchases.google.GoogleProductInfoMapperKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;


/**
 * Manages the products details.
 */
public final class ProductDetailsManager implements GoogleProductsManager {
    private final ProductTypeRegistry productTypes;

    /**
     * Replaced as a whole by addProducts, never edited in place; starts as an empty map.
     */
    private Map<String, ProductDetails> products;

    public ProductDetailsManager(ProductTypeRegistry productTypes) {
        this.productTypes = productTypes;
        this.products = MapsKt.emptyMap();
    }

    /**
     * Query the product details from the server.
     *
     * @param client The client to query the product details.
     * @param callback The callback invoked with the response. It gets the products retrieved and
     *                 the list of products not found.
     */
    @Override
    public void queryProductDetails(
            BillingClient client,
            String productType,
            List<String> productIds,
            Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> callback) {
        // Every id gets the same productType, so a query mixing in-app products and subscriptions
        // needs two calls.
        List<QueryProductDetailsParams.Product> products =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(productIds, 10));
        for (String productId : productIds) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        // The reply arrives asynchronously, so the callback runs after this method has returned.
        client.queryProductDetailsAsync(
                queryProductDetailsParams,
                (result, productDetailsResult) -> onQueryProductDetailsResult(callback, result, productDetailsResult));
    }

    /**
     * Converts the unfetched products to their ids, e.g. two unknown ids "x" and "y" reach the
     * callback as ["x","y"] next to the details that were found.
     */
    private static void onQueryProductDetailsResult(Function3<? super BillingResult, ? super List<ProductDetails>, ? super List<String>, Unit> callback, BillingResult result, QueryProductDetailsResult productDetailsResult) {
        List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();
        List<String> unfetchedProducts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unfetchedProductList, 10));
        for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
            unfetchedProducts.add(unfetchedProduct.getProductId());
        }

        callback.invoke(
                result,
                productDetailsResult.getProductDetailsList(),
                unfetchedProducts
        );
    }

    /**
     * Discards any earlier cache instead of merging, and casts each element to ProductDetails, so
     * any other element type throws ClassCastException.
     */
    @Override
    public void addProducts(List<?> products) {
        List<ProductDetails> productDetailsList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(products, 10));
        for (Object product : products) {
            productDetailsList.add((ProductDetails) product);
        }
        // Sizes the map for the list length but never below 16 buckets, so short lists get the
        // usual default table.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(productDetailsList, 10));
        Map<String, ProductDetails> productsById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (ProductDetails productDetails : productDetailsList) {
            // Keyed by product id; if two details share an id, the later one overwrites the
            // earlier.
            productsById.put(productDetails.getProductId(), productDetails);
        }
        this.products = productsById;
    }

    @Override
    public Product getProductInfo(String productId) {
        ProductDetails productDetails = this.products.get(productId);
        // Returns null for an id that is not cached, including before addProducts has run.
        return productDetails != null ? GoogleProductInfoMapperKt.toProductInfo(productDetails, productTypes) : null;
    }

    @Override
    public List<Product> getProductInfoList() {
        // Reads the field once, so a concurrent addProducts cannot switch maps halfway; order
        // follows the list given to addProducts.
        Map<String, ProductDetails> products = this.products;
        List<Product> productInfoList = new ArrayList<>(products.size());
        for (Map.Entry<String, ProductDetails> product : products.entrySet()) {
            productInfoList.add(GoogleProductInfoMapperKt.toProductInfo(product.getValue(), productTypes));
        }
        return productInfoList;
    }

    @Override
    public boolean isEmpty() {
        return products.isEmpty();
    }

    /**
     * Does nothing for an SKU that is not cached, leaving the builder without product details.
     */
    @Override
    public void setDetails(BillingFlowParams.Builder builder, String sku) {
        var productDetails = this.products.get(sku);
        if (productDetails != null) {
            var productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productBuilder.setProductDetails(productDetails);

            // Only subscriptions carry offers; in-app products return null here and get no offer
            // token.
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            if (offerDetails != null) {
                // Only the first offer's token is used, so the offer order from the store decides
                // which offer is bought.
                ProductDetails.SubscriptionOfferDetails offerDetail =
                        (ProductDetails.SubscriptionOfferDetails) CollectionsKt.firstOrNull(offerDetails);
                if (offerDetail != null) {
                    String offerToken = offerDetail.getOfferToken();
                    if (offerToken != null) {
                        productBuilder.setOfferToken(offerToken);
                    }
                }
            }

            // Sets a one-element list, replacing any product list already on the builder.
            builder.setProductDetailsParamsList(CollectionsKt.listOf(productBuilder.build()));
        }
    }

    @Override
    public void setUpdateParams(BillingFlowParams.Builder builder, String currentSub) {
        // currentSub is the purchase token of the subscription being replaced; time proration
        // switches right away and credits the unused time of the old plan toward the new one.
        var oldParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(currentSub)
                .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION);
        builder.setSubscriptionUpdateParams(oldParams.build());
    }

}
