package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.Product;

import java.util.List;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.DataBox;
import dorsavan.ads.EmptyLists;
import dorsavan.ads.IntProvider;

/**
 * Gives an empty list before the store is stored, or when the store returns null.
 */
final class ProductsProvider extends AbstractFunction implements IntProvider {

    final DataBox $billing;

    public ProductsProvider(DataBox dataBox) {
        super(0);
        this.$billing = dataBox;
    }

    @Override
    public final List<Product> invoke() {
        IStore iStore = (IStore) this.$billing.obj;
        List<Product> productsList = iStore != null ? iStore.getProductsList() : null;
        return productsList == null ? (List) EmptyLists.INSTANCE : productsList;
    }
}
