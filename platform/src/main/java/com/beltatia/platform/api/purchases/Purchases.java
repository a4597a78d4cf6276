package com.beltatia.platform.api.purchases;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.services.purchases.PurchaseCallRefusal;

import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


/**
 * requestProducts comes in two overloads: with and without a list of configurations.
 */
public interface Purchases {
  @PlatformBindingApi
  static void getPaymentSucceededEvent$annotations() {
  }

  /** Requests the current store inventory. */
  void requestProducts(Function1<? super Outcome<LoadedProducts, PurchaseError.ProductsRetrievalFailed>, Unit> onResult);

  /** Event raised when a payment succeeds. */
  Event<Purchase> getPaymentSucceededEvent();

  /**
   * Unlike getPaymentSucceededEvent, this event is typed to Purchase.
   */
  Event<Purchase> getPendingPurchaseSucceededEvent();

  /**
   * Buys a product that was previously loaded in the store.
   */
  void buy(PurchaseParams buy, Function1<? super Outcome<Purchase, PurchaseBuyError>, Unit> onResult);

  /**
   * Buys a product, replacing an existing subscription.
   *
   * @param oldPurchase If a subscription for an older product was already bought, then this param
   *     represents the current subscription that should be upgraded/downgraded to the new product.
   */
  void buyAndReplace(PurchaseParams buy, String oldPurchase, Function1<? super Outcome<Purchase, PurchaseBuyError>, Unit> onResult);


  /**
   * Requests the products for the given configurations.
   *
   * @param configs The configuration for shop items.
   */
  void requestProducts(List<ProductConfiguration> configs, Function1<? super Outcome<LoadedProducts, PurchaseError.ProductsRetrievalFailed>, Unit> onResult);

  /**
   * Buys a product for binding clients.
   *
   * @param oldPurchase The current subscription that should be replaced, if any.
   */
  @PlatformBindingApi
  PurchaseCallRefusal buyForBinding(PurchaseParams buy, String oldPurchase, Function1<? super Outcome<Purchase, PurchaseBuyError>, Unit> onResult);

  /**
   * Sets the default custom metadata for purchases.
   *
   * @param metadata The new local metadata default values.
   */
  void setDefaultCustomMetadata(Map<String, String> metadata);

  /**
   * The outcome is reported through the Function1 passed in.
   */
  void restorePurchases(Function1<? super Outcome<List<Purchase>, PurchaseRestoreError>, Unit> result);

  /** To be called by deep link handlers */
  @PlatformBindingApi
  void onDeepLink(String url);

  List<Product> getProductsList();

  String getCountryCode();

  /**
   * Flexion-only operations are kept apart in FlexionPurchases.
   */
  FlexionPurchases getFlexion();

  /** Releases the service when the platform build that started it fails. */
  void shutdown();
}
