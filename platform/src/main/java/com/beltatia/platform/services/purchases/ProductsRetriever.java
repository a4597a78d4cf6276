/*
 * Declares a lookup of one Product by its sku.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.Product;

public interface ProductsRetriever {
    Product getProductInfo(String sku);
}
