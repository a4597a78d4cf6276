/*
 * Declares the Flexion purchase calls: buy reports a FlexionPurchase or a PurchaseBuyError through
 * its callback, and getStoreUrl may throw slho.
 */
package com.beltatia.platform.api.purchases;

import com.solsalor.fdk.slho;
import com.beltatia.platform.api.Outcome;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public interface FlexionPurchases {
  void buy(PurchaseParams purchaseParams, Function1<? super Outcome<FlexionPurchase, PurchaseBuyError>, Unit> onResult);

  String getStoreUrl() throws slho;
}
