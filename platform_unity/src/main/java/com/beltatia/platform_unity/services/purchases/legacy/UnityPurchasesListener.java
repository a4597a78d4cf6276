/*
 * Turns purchase-library callbacks into Unity messages. Each callback logs, flattens its data into
 * one string, and hands the target name, method name and string to a three-argument sender,
 * DefaultUnityMessageSender unless another is injected. Purchases become semicolon-joined fields,
 * SKU lists are pipe-joined, errors become type;message, and restore results become Gson JSON.
 */
package com.beltatia.platform_unity.services.purchases.legacy;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.purchases.legacy.Purchase;
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.legacy.PurchasesListener;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnityPurchasesListener implements PurchasesListener {
   /**
    * Invoked with three strings (target, method, payload); any Function3 accepting them can be
    * passed to the one-argument constructor.
    */
   private final Function3 sendUnityEvent;
   private final String targetClass;

   public UnityPurchasesListener() {
      // Mask 1 selects DefaultUnityMessageSender.
      this((Function3)null, 1, (DefaultConstructorMarker)null);
   }

   public UnityPurchasesListener(Function3 sendUnityEvent) {
      this.sendUnityEvent = sendUnityEvent;
      // Fixed Unity object name to which every message is addressed.
      this.targetClass = "TFGBillingManagerBinding";
   }

   // Bit 0 of the mask selects the default sender instead of the given one
   public UnityPurchasesListener(Function3 sendUnityEvent, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? DefaultUnityMessageSender.INSTANCE : sendUnityEvent);
   }

   private final String getPurchaseString(Purchase purchase) {
      String sku = purchase.getSku();
      String orderId = purchase.getOrderId();
      long expirationDate = purchase.getSubsExpirationDate();
      String purchaseJson = purchase.getPurchaseJson();
      String signature = purchase.getSignature();
      // Order is sku;orderId;expiration;json;signature, with the expiration as a decimal long. For
      // example, sku "gems", order "A1", expiration 0 and signature "s" give "gems;A1;0;<json>;s".
      return sku + ";" + orderId + ";" + expirationDate + ";" + purchaseJson + ";" + signature;
   }

   @Override
   public void onPaymentOk(Purchase data) {
      Logger.log(this, "OnPaymentOk");
      // Sends the same payload format as onPurchaseSuccess; only the method name differs.
      this.sendUnityEvent.invoke(this.targetClass, "OnPaymentOk", this.getPurchaseString(data));
   }

   @Override
   public void onProductsUpdateFailed(String errorReason) {
      Logger.log(this, "onProductsUpdateFailed; errorReason %s", errorReason);
      // The reason string is forwarded unchanged.
      this.sendUnityEvent.invoke(this.targetClass, "onProductsUpdateFailed", errorReason);
   }

   @Override
   public void onProductsUpdateFinished(List<String> skus) {
      Logger.log(this, "onProductsUpdateFinished");
      // A limit of -1 means no truncation, so "..." is never appended; ["a","b"] gives "a|b" and
      // an empty list gives "".
      String joined = CollectionsKt.joinToString((Iterable)skus, "|", "", "", -1, "...", null);
      this.sendUnityEvent.invoke(this.targetClass, "onProductsUpdateFinished", joined);
   }

   @Override
   public void onPurchaseError(PurchaseErrorResult error) {
      StringBuilder builder = new StringBuilder();
      // The log uses the enum's toString, while the message uses name(). With type X and a null
      // message, Unity receives "X;null" because StringBuilder appends null as "null".
      Logger.log(this, builder.append("onPurchaseError  ").append(error.getType()).toString());
      builder = new StringBuilder();
      String typeName = error.getType().name();
      String errorMessage = error.getErrorMessage();
      this.sendUnityEvent.invoke(this.targetClass, "onPurchaseError", builder.append(typeName).append(";").append(errorMessage).toString());
   }

   @Override
   public void onPurchaseSuccess(Purchase data) {
      Logger.log(this, "onPurchaseSuccess");
      this.sendUnityEvent.invoke(this.targetClass, "onPurchaseSuccess", this.getPurchaseString(data));
   }

   @Override
   public void onPurchasesDisabled(String errorReason) {
      Logger.log(this, "onPurchasesDisabled; errorReason %s", errorReason);
      // The reason string is forwarded unchanged.
      this.sendUnityEvent.invoke(this.targetClass, "onPurchasesDisabled", errorReason);
   }

   @Override
   public void onPurchasesRestoreFinished(boolean success, List<Purchase> dataSet) {
      Logger.log(this, "onPurchasesRestoreFinished; success=%b", success);
      ArrayList<RestoredPurchase> restored = new ArrayList<>();

      // Only sku, order id and expiration are kept; the purchase JSON and signature are dropped.
      // An empty dataSet yields an empty RestoredPurchases array.
      for (Purchase purchase : dataSet) {
         String sku = purchase.getSku();
         String orderId = purchase.getOrderId();
         restored.add(new RestoredPurchase(sku, orderId, purchase.getSubsExpirationDate()));
      }

      RestorePurchasesArgs args = new RestorePurchasesArgs(success, restored);
      // For example, {"Success":true,"RestoredPurchases":[{"Sku":"gems",...}]}.
      String json = new Gson().toJson(args);
      Function3 sender = this.sendUnityEvent;
      String target = this.targetClass;
      sender.invoke(target, "onPurchasesRestoreFinished", json);
   }
}
