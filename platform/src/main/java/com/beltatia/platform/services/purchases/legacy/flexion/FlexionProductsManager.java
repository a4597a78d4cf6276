/*
 * Holds the product list that the store hands over after billing setup, and finds one product by
 * SKU with a linear scan. The scan returns the first match, or null when no product has that SKU.
 */
package com.beltatia.platform.services.purchases.legacy.flexion;

import com.beltatia.platform.services.purchases.legacy.ProductInfo;
import com.beltatia.platform.services.purchases.legacy.ProductsRetriever;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


/**
 * Keeps track of the products loaded through the {@link FlexionStore} in the {@link #products} field.
 * Can be queried by SKU using {@link #getProductInfo(String)}.
 */
public final class FlexionProductsManager implements ProductsRetriever {

    /**
     * Starts as an empty list, so a lookup made before setProducts is called returns null instead
     * of failing.
     */
    private List<ProductInfo> products = CollectionsKt.emptyList();

    @Override
    public ProductInfo getProductInfo(final String sku) {
        // Throws NullPointerException for a null SKU before the scan starts.
        sku.getClass();
        Iterator iterator = products.iterator();
        Object found = null;
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            if (Intrinsics.areEqual(((ProductInfo) candidate).getSku(), sku)) {
                found = candidate;
                break;
            }
        }
        return (ProductInfo) found;
    }

    public final List<ProductInfo> getProducts() {
        return products;
    }

    public final void setProducts(List<ProductInfo> products) {
        // A null list is rejected. The list itself replaces the old one; it is not copied or
        // merged.
        products.getClass();
        this.products = products;
    }
}
