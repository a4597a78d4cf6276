/*
 * Pairs the products returned by a product list request with the identifiers that could not be
 * loaded, and gives the pair value equality, hashing and a readable string.
 */
package com.beltatia.platform.api.purchases;

import java.util.List;
import java.util.Objects;

/** The result of the product list retrieval. */
public final class LoadedProducts {
  public final List<Product> getProducts() {
    return products;
  }

  public final List<String> getUnavailableProducts() {
    return unavailableProducts;
  }

  private final List<Product> products;
  private final List<String> unavailableProducts;

  public LoadedProducts(List<Product> products, List<String> unavailableProducts) {
    // Calling getClass() throws NullPointerException on a null list before any field is set; the
    // lists themselves are stored as given, not copied.
    products.getClass();
    unavailableProducts.getClass();

    this.products = products;
    this.unavailableProducts = unavailableProducts;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof LoadedProducts) {
      return Objects.equals(this.products, ((LoadedProducts) other).products) &&
          Objects.equals(this.unavailableProducts, ((LoadedProducts) other).unavailableProducts);
    }
    return false;
  }

  @Override
  public int hashCode() {

    int result = Objects.hashCode(products);
    result = 31 * result + Objects.hashCode(unavailableProducts);
    return result;
  }

  @Override
  public String toString() {
    return "LoadedProducts(products=" + products + ", unavailableProducts=" + unavailableProducts + ')';
  }

}
