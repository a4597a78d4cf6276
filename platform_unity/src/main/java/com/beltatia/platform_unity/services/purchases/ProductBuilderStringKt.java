package com.beltatia.platform_unity.services.purchases;

import com.beltatia.platform.api.purchases.Product;

public final class ProductBuilderStringKt {
/**
 * Converts a product into a string with its values separated by ";".
 * @return String
 */
public static final String toBuilderString(Product product) {
   // Throws NullPointerException for a null product.
   product.getClass();
   // Fields are joined without escaping, so a ";" inside the name shifts every later field.
   return product.getName() + ";" + product.getSku() + ";" + product.getPrice() + ";" + product.getCurrencyCode() + ";" + product.getPriceValue() + ";" + product.getProductTypeValue();
}
}
