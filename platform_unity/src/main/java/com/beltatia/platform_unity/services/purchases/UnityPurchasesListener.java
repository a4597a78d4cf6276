/*
 * Implements the store's PurchasesListener by passing each event to an injected three-argument
 * sender, always aimed at the Unity object TFGBillingManagerBinding with the event name as the
 * method. Every callback first checks its argument for null with getClass, then logs and then
 * sends. SKU lists are joined with "|", errors become "code;message", and restore results go
 * through Gson. The no-argument and mask constructors fall back to the threaded default sender,
 * while the one-argument constructor accepts any other sender.
 */
package com.beltatia.platform_unity.services.purchases;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.FlexionPurchase;
import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.services.purchases.PurchaseErrorResult;
import com.beltatia.platform.services.purchases.PurchasesListener;
import com.beltatia.platform.services.purchases.StoreErrorType;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Forwards the purchase events to Unity.
 *
 * The purchases are sent as a "SKU;OrderId;ExpirationDate;PurchaseJson;Signature" string and the
 * restored purchases are sent as a serialized [RestorePurchasesArgs] class. The rest of the values
 * are sent in a single string separated with ";".
 *
 * @param sendEvent method to send the event to Unity; by default it sends the message from a new thread.
 */
public final class UnityPurchasesListener implements PurchasesListener {
   /**
    * This value is sent as ErrorCode whenever a restore succeeds.
    */
   @Deprecated
   public static final int NO_ERROR_CODE = -1;
   private final Function3 sendUnityEvent;
   private final String targetClass;
   private static final UnityPurchasesListener.Companion Companion = new Companion((DefaultConstructorMarker)null);

   public UnityPurchasesListener() {
      this((Function3)null, 1, (DefaultConstructorMarker)null);
   }

   public UnityPurchasesListener(Function3 sendEvent) {
      super();
      sendEvent.getClass();

      this.sendUnityEvent = sendEvent;
      this.targetClass = "TFGBillingManagerBinding";
   }

   /**
    * Acts as the Kotlin default-arguments constructor: when bit 1 of defaultsMask is set,
    * sendEvent is ignored and UnityPurchasesListener$1.INSTANCE is used. So mask 1 with null
    * works, while mask 0 with null fails the null check in the one-argument constructor.
    */
   public UnityPurchasesListener(Function3 sendEvent, int defaultsMask, DefaultConstructorMarker marker) {
      this((defaultsMask & 1) != 0 ? UnityPurchasesListener$1.INSTANCE : sendEvent);
   }

   /**
    * A missing expiry is written as 0. The JSON and signature fields are empty for purchases that
    * are not FlexionPurchase or whose values are null; for example, a plain purchase with SKU
    * gems, order abc and no expiry gives "gems;abc;0;;".
    */
   private final String getPurchaseString(Purchase purchase) {
      StringBuilder builder = new StringBuilder().append(purchase.getSku()).append(';').append(purchase.getOrderId()).append(';');
      Long expirationEpochMillis = purchase.getExpirationEpochMillis();
      builder.append(expirationEpochMillis != null?expirationEpochMillis.longValue():0L).append(';');
      FlexionPurchase flexionPurchase = purchase instanceof FlexionPurchase?(FlexionPurchase)purchase:null;
      String purchaseJson;
      if(flexionPurchase == null) {
         purchaseJson = null;
      } else {
         purchaseJson = flexionPurchase.getPurchaseJson();
      }

      // The text variable first serves as the empty-string fallback for the JSON, then holds the
      // signature, and stays empty when there is no signature.
      Object text = "";
      if(purchaseJson == null) {
         purchaseJson = (String)text;
      }

      StringBuilder builderWithJson = builder.append(purchaseJson).append(';');
      FlexionPurchase signedPurchase = purchase instanceof FlexionPurchase?(FlexionPurchase)purchase:null;
      String signature = signedPurchase != null?signedPurchase.getSignature():null;
      if(signature != null) {
         text = signature;
      }

      return builderWithJson.append((String)text).toString();
   }

   @Override
   public void onPaymentOk(Purchase purchase) {
      purchase.getClass();
      Logger.log((Object)this, "OnPaymentOk");
      this.sendUnityEvent.invoke(this.targetClass, "OnPaymentOk", this.getPurchaseString(purchase));
   }

   @Override
   public void onProductsUpdateFailed(String errorReason) {
      errorReason.getClass();
      Logger.log((Object)this, "onProductsUpdateFailed; errorReason %s", new Object[]{errorReason});
      this.sendUnityEvent.invoke(this.targetClass, "onProductsUpdateFailed", errorReason);
   }

   @Override
   public void onProductsUpdateFinished(List<String> skus) {
      skus.getClass();
      Logger.log((Object)this, "onProductsUpdateFinished");
      // A limit of -1 means no truncation, so every SKU is joined: [a, b] becomes "a|b", and an
      // empty list sends an empty string.
      String productsSkuString = CollectionsKt.joinToString((Iterable)skus, (CharSequence)"|", "", "", -1, "...", null);
      this.sendUnityEvent.invoke(this.targetClass, "onProductsUpdateFinished", productsSkuString);
   }

   @Override
   public void onPurchaseError(PurchaseErrorResult result) {
      result.getClass();
         Logger.log((Object)this, "onPurchaseError  " + result.getType());
         // Unity receives the numeric code of the error type, then ";" and the message; for
         // example, code 3 with message timeout gives "3;timeout". A null message is concatenated
         // as the text null.
         int errorCodeNumber = result.getType().getErrorCode();
         String message = result.getErrorMessage();
         this.sendUnityEvent.invoke(this.targetClass, "onPurchaseError", errorCodeNumber + ";" + message);
   }

   @Override
   public void onPurchaseSuccess(Purchase purchase) {
      purchase.getClass();
      Logger.log((Object)this, "onPurchaseSuccess");
      this.sendUnityEvent.invoke(this.targetClass, "onPurchaseSuccess", this.getPurchaseString(purchase));
   }

   @Override
   public void onPurchasesDisabled(String errorReason) {
      errorReason.getClass();
      Logger.log((Object)this, "onPurchasesDisabled; errorReason %s", new Object[]{errorReason});
      this.sendUnityEvent.invoke(this.targetClass, "onPurchasesDisabled", errorReason);
   }

   @Override
   public void onPurchasesRestoreFinished(boolean success, List<? extends Purchase> purchases, StoreErrorType errorType) {
      purchases.getClass();
      Logger.log((Object)this, "onPurchasesRestoreFinished; success=%b", new Object[]{success?Boolean.valueOf(true):Boolean.valueOf(false)});
      // Only the SKU, order id and expiry (0 when absent) are kept for each purchase, so no
      // purchase JSON or signature goes into the restore message.
      ArrayList<RestoredPurchase> persistedPurchases = new ArrayList<>();

      for(Purchase purchase : purchases) {
         Long expirationEpochMillis = purchase.getExpirationEpochMillis();
         persistedPurchases.add(new RestoredPurchase(purchase.getSku(), purchase.getOrderId(), expirationEpochMillis != null?expirationEpochMillis.longValue():0L));
      }

      // Without an error type from the store, a failed restore reports PURCHASE_RESTORE_FAILED.
      int errorCode = success?NO_ERROR_CODE:(errorType == null?StoreErrorType.PURCHASE_RESTORE_FAILED:errorType).getErrorCode();
      // When success is true the code is NO_ERROR_CODE (-1), even if an errorType was passed.
      RestorePurchasesArgs restoredPurchases = new RestorePurchasesArgs(success, persistedPurchases, errorCode);
      // Gson names the JSON keys after the fields, giving Success, RestoredPurchases and
      // ErrorCode, with Sku, OrderId and ExpirationDate inside each restored purchase.
      String restoredSerialized = (new Gson()).toJson(restoredPurchases);
      this.sendUnityEvent.invoke(this.targetClass, "onPurchasesRestoreFinished", restoredSerialized);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
