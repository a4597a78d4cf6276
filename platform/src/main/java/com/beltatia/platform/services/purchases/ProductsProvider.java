/*
 * Supplies the store's products to StoreReports through a shared box that build() fills only after
 * the reports exist, so the reports can ask for products before the store is created.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.Product;

import java.util.List;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;


/**
 * Gives an empty list before the store is stored, or when the store returns null.
 */
final class ProductsProvider extends Lambda implements Function0 {

    final Ref.ObjectRef $billing;

    public ProductsProvider(Ref.ObjectRef dataBox) {
        super(0);
        this.$billing = dataBox;
    }

    @Override
    public final List<Product> invoke() {
        IStore iStore = (IStore) this.$billing.element;
        List<Product> productsList = iStore != null ? iStore.getProductsList() : null;
        // A null list from the store also becomes the empty list, so callers never get null.
        return productsList == null ? (List) CollectionsKt.emptyList() : productsList;
    }
}
