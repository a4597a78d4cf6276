/*
 * Holds the current product list, which starts empty, and answers lookups by sku with a linear
 * scan. The scan returns the first product whose sku equals the given one, or null when none
 * matches. setProducts replaces the whole list and rejects null.
 */
package com.beltatia.platform.services.purchases.flexion;

import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.services.purchases.ProductsRetriever;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;


public final class FlexionProductsManager implements ProductsRetriever {
    private List<Product> products = CollectionsKt.emptyList();

    @Override
    public Product getProductInfo(String sku) {
        sku.getClass();
        for (Product product : this.products) {
            if (Intrinsics.areEqual(product.getSku(), sku)) {
                return product;
            }
        }
        return null;
    }

    public final List<Product> getProducts() {
        return this.products;
    }

    public final void setProducts(List<Product> products) {
        products.getClass();
        this.products = products;
    }
}
