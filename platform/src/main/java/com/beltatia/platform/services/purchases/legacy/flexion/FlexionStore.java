/*
 * Connects the FLX billing SDK to the IStore interface through a chain of asynchronous callbacks.
 * The constructor starts application init and the startup flow. Only a successful startup flow
 * creates the billing service. That service's success callback stores the BillingService, fills
 * the products manager, replays the purchases it returns, reports SKUs that got no product, and
 * finally sets isInitialized, which requestPurchase checks. Purchase results, whether live from
 * the purchase listener or replayed at init, all pass through onPurchaseResult. It routes each one
 * to a success, cancel or failure handler that updates analytics and the PurchasesListener.
 * skuList is the shared source for item definitions and the not-loaded check, and updateInstance
 * and requestNewProducts replace it.
 */
package com.beltatia.platform.services.purchases.legacy.flexion;

import android.app.Activity;
import android.content.Context;

import com.solsalor.fdk.BillingService;
import com.solsalor.fdk.BillingServiceInitErrorResult;
import com.solsalor.fdk.BillingServiceInitSuccessResult;
import com.solsalor.fdk.FLX;
import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.InitStartupFlowErrorResult;
import com.solsalor.fdk.InitStartupFlowSuccessResult;
import com.solsalor.fdk.InitSuccessResult;
import com.solsalor.fdk.Item;
import com.solsalor.fdk.ItemDefinition;
import com.solsalor.fdk.ItemType;
import com.solsalor.fdk.PurchaseErrorResult;
import com.solsalor.fdk.PurchaseResult;
import com.solsalor.fdk.PurchaseResultCode;
import com.solsalor.fdk.PurchaseSuccessResult;
import com.solsalor.fdk.slho;
import com.solsalor.fdk.step.PurchaseDeveloperPayloadStep;
import com.solsalor.fdk.step.PurchaseErrorStep;
import com.solsalor.fdk.step.PurchaseSuccessStep;
import com.solsalor.fdk.step.StartStep;
import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.ReceiptType;
import com.beltatia.platform.services.purchases.flexion.IFlexionChannelRetriever;
import com.beltatia.platform.services.purchases.legacy.IStore;
import com.beltatia.platform.services.purchases.legacy.ProductInfo;
import com.beltatia.platform.services.purchases.legacy.Purchase;
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType;
import com.beltatia.platform.services.purchases.legacy.PurchasesListener;
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

public final class FlexionStore implements IStore {
   private final Context context;
   private final IFlexionChannelRetriever flexionChannelRetriever;
   private final FlexionProductsManager flexionProductsManager;
   private final PurchasesAnalytics purchasesAnalytics;
   private final PurchasesListener purchasesListener;
   /**
    * The requested SKUs. getItemDefinitions and getNotLoadedSkus read it at call time, so a
    * replacement affects the next billing setup or refresh.
    */
   private Set<String> skuList;
   /**
    * Stays null until billing init succeeds. requestPurchase and both refresh methods do nothing
    * with the SDK while it is null.
    */
   private BillingService billingService;
   /**
    * Becomes true only at the end of handleBillingServiceInitSuccess. requestPurchase refuses to
    * start any purchase before then.
    */
   private boolean isInitialized;
   
   public FlexionStore(final Context context, final PurchasesAnalytics purchasesAnalytics, final PurchasesListener purchasesListener, final FlexionProductsManager flexionProductsManager, final IFlexionChannelRetriever flexionChannelRetriever, final Set<String> skuList) {

      // Each getClass() call throws NullPointerException for a null argument before any field is
      // assigned.
      context.getClass();
      purchasesAnalytics.getClass();
      purchasesListener.getClass();
      flexionProductsManager.getClass();
      flexionChannelRetriever.getClass();
      skuList.getClass();
      this.context = context;
      this.purchasesAnalytics = purchasesAnalytics;
      this.purchasesListener = purchasesListener;
      this.flexionProductsManager = flexionProductsManager;
      this.flexionChannelRetriever = flexionChannelRetriever;
      this.skuList = skuList;
      // Application init runs on the application context. Its callbacks only log, so its result
      // does not decide whether billing starts.
      FLX.initApplication().context(context.getApplicationContext()).onSuccess(flexionInitSuccessResult -> logInitSuccess(FlexionStore.this, flexionInitSuccessResult)).onError(flexionInitErrorResult -> logInitError(FlexionStore.this, flexionInitErrorResult)).start();
      // The context must be an Activity, or this cast throws ClassCastException after application
      // init has already started.
      final Activity activity = (Activity)context;
      // Success here is the only path to createBillingService. Failure disables purchases through
      // the listener.
      FLX.initStartupFlow().activity(activity).onSuccess(flexionInitFlowSuccessResult -> handleStartupFlowSuccess(FlexionStore.this, activity, flexionInitFlowSuccessResult)).onError(flexionInitFlowErrorResult -> handleStartupFlowError(FlexionStore.this, flexionInitFlowErrorResult)).start();
   }
   
   private static final void logInitSuccess(final FlexionStore store, final InitSuccessResult result) {
      store.getClass();
      Logger.log(store, "Flexion application initialized!");
   }
   
   private static final void logInitError(final FlexionStore store, final InitErrorResult result) {
      store.getClass();
      String message;
      if (result != null) {
         message = result.message();
      } else {
         message = null;
      }
      Logger.log(store, "Flexion application initialization failed: " + message);
   }
   
   private static final void handleStartupFlowSuccess(final FlexionStore store, final Activity activity, final InitStartupFlowSuccessResult result) {
      store.getClass();
      activity.getClass();
      Logger.log(store, "Flexion initialized successfully. Initializing Billing Service...");
      store.createBillingService(activity);
   }
   
   private static final void handleStartupFlowError(final FlexionStore store, final InitStartupFlowErrorResult result) {
      store.getClass();
      final PurchasesListener listener = store.purchasesListener;
      String reason;
      if (result != null) {
         reason = result.message();
      } else {
         reason = null;
      }
      // The listener always gets a non-null reason ("unknown" as fallback), while the log line
      // below may contain "null".
      if (reason == null) {
         reason = "unknown";
      }
      listener.onPurchasesDisabled(reason);
      String message;
      if (result != null) {
         message = result.message();
      } else {
         message = null;
      }
      Logger.log(store, "Flexion initialized failed: " + message);
   }
   
   private final void createBillingService(final Activity activity) {
      // Item definitions are taken from skuList as it stands now. The purchase listener registered
      // here receives every later purchase result, not only those from requestPurchase.
      FLX.createBillingService(activity).itemDefinitions(this.getItemDefinitions()).purchaseListener(flexionBillingPurchaseResult -> handlePurchaseResult(FlexionStore.this, flexionBillingPurchaseResult)).onSuccess(billingServiceInitSuccessResult -> handleBillingServiceInitSuccess(FlexionStore.this, billingServiceInitSuccessResult)).onError(billingServiceInitErrorResult -> handleBillingServiceInitError(FlexionStore.this, billingServiceInitErrorResult)).start();
   }
   
   private static final void handleBillingServiceInitSuccess(final FlexionStore store, final BillingServiceInitSuccessResult result) {
      store.getClass();
      // Stored before the products are built. If an item check below throws, billingService is set
      // but isInitialized stays false.
      store.billingService = result.getBillingService();
      final FlexionProductsManager productsManager = store.flexionProductsManager;
      final List items = result.getItems();
      items.getClass();
      final Iterable itemIterable = (Iterable)items;
      // Sizes the list from the item count when items is a Collection, and uses 10 otherwise.
      final Collection<ProductInfo> products = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemIterable, 10));
      final Iterator<Object> itemIterator = itemIterable.iterator();
      while(itemIterator.hasNext()) {
         final Item item = (Item)itemIterator.next();
         final String id = item.getId();
         // This and the checks below throw NullPointerException for any item missing a field. That
         // aborts setup, so no products are set and the store never becomes initialized.
         id.getClass();
         final String price = item.getPrice();
         price.getClass();
         final Number priceAmountMicros = item.getPriceAmountMicros();
         priceAmountMicros.getClass();
         final long priceMicros = priceAmountMicros.longValue();
         final String title = item.getTitle();
         title.getClass();
         final String priceCurrencyCode = item.getPriceCurrencyCode();
         priceCurrencyCode.getClass();
         ((List<ProductInfo>)products).add(new ProductInfo(id, price, priceMicros, title, priceCurrencyCode));
      }
      // Replaces the manager's list completely. getProductsList and the not-loaded check see it
      // from here on.
      productsManager.setProducts((List<ProductInfo>)products);
      final List<PurchaseResult> purchases = result.getPurchases();
      // Purchases returned at init go through the same handler as live ones, before isInitialized
      // is set. Their success and error callbacks therefore reach the listener before
      // onProductsUpdateFinished.
      for (final PurchaseResult purchase : purchases) {
         purchase.getClass();
         store.onPurchaseResult(purchase);
      }

      // For example, with skuList {a, b, c} and loaded items a and c, the listener gets ["b"].
      store.purchasesListener.onProductsUpdateFinished(store.getNotLoadedSkus());
      
      // Set last, so purchases can only be requested once products are loaded and the pending
      // purchases have been replayed.
      store.isInitialized = true;
      
      Logger.log(store, "Flexion Billing Service initialization success!");
   }
   
   private static final void handleBillingServiceInitError(final FlexionStore store, final BillingServiceInitErrorResult result) {
      store.getClass();
      String message;
      if (result != null) {
         message = result.message();
      } else {
         message = null;
      }
      Logger.log(store, "Flexion Billing Service initialization failed! " + message);
      final PurchasesListener listener = store.purchasesListener;
      String reason;
      if (result != null) {
         reason = result.message();
      } else {
         reason = null;
      }
      if (reason == null) {
         reason = "unknown";
      }
      // Same "unknown" fallback as the startup flow error, so billing failure also disables
      // purchases rather than leaving them waiting.
      listener.onPurchasesDisabled(reason);
   }
   
   private final List<ItemDefinition> getItemDefinitions() {
      Iterable skuList = this.skuList;
      // Builds one IN_APP definition per SKU, in the set's iteration order. An empty skuList gives
      // an empty definition list.
      final Collection<ItemDefinition> definitions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(skuList, 10));
      final Iterator<String> iterator = skuList.iterator();
      while (iterator.hasNext()) {
         final String sku = iterator.next();
         ((List<ItemDefinition>)definitions).add(ItemDefinition.of(ItemType.IN_APP, sku));
      }

      return (List<ItemDefinition>)definitions;
   }
   
   // SKUs that were requested but have no matching loaded product.
   private final List<String> getNotLoadedSkus() {
      // For each requested SKU, scans the products for one with an equal SKU (null-safe
      // comparison). The cost is SKUs times products. The result is empty when every SKU loaded,
      // and it keeps skuList's iteration order.
      final List<ProductInfo> products = this.getProductsList();
      final Iterable skus = this.skuList;
      final Collection<String> notLoaded = new ArrayList<>();
      final Iterator<String> skuIterator = skus.iterator();
      while(skuIterator.hasNext()) {
         final Object next = skuIterator.next();
         final String sku = (String)next;
         Object match = null;
         Iterator<ProductInfo> iterator = products.iterator();
         while (iterator.hasNext()) {
            Object candidate = iterator.next();
            ProductInfo product = (ProductInfo) candidate;

            if (Intrinsics.areEqual(product.getSku(), sku)) {
               match = candidate;
               break;
            }
         }

         if (match == null) {
            notLoaded.add((String)next);
         }
      }
      return (List<String>)notLoaded;
   }
   
   @Override
   public void requestProducts() {}
   
   @Override
   public void requestPurchase(final String productId, final Activity activity, final String origin) {
      productId.getClass();
      activity.getClass();
      origin.getClass();
      // Checked before analytics, so a call made too early is reported only as a FAILED error to
      // the listener and never counted as a started purchase.
      if (!this.isInitialized) {
         Logger.log(this, "Cannot request purchase while Flexion is not fully initialized!");
         this.purchasesListener.onPurchaseError(new com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult(productId, PurchaseErrorType.FAILED, "Flexion has not initialized yet."));
         return;
      }
      // The start is recorded before the SDK chain is built below.
      this.purchasesAnalytics.onPurchaseStarted(productId, origin, this.getStoreProvider(), null);
      Logger.log(this, "Requesting purchase; productId=".concat(productId));
      final BillingService service = this.billingService;
      if (service != null) {
         // Each builder step is null-checked. A null at any step ends the request without calling
         // start or any callback.
         final PurchaseDeveloperPayloadStep payloadStep = service.purchase(ItemDefinition.of(ItemType.IN_APP, productId));
         if (payloadStep != null) {
            // An empty developer payload is sent with every purchase.
            final PurchaseSuccessStep successStep = payloadStep.developerPayload("");
            if (successStep != null) {
               // This success callback only logs that the purchase flow opened. The actual outcome
               // arrives through the purchase listener set in createBillingService.
               final PurchaseErrorStep errorStep = successStep.onSuccess(flexionPurchaseSuccessResult -> logPurchaseInitiated(FlexionStore.this, flexionPurchaseSuccessResult));
               if (errorStep != null) {
                  // productId is captured so the error can name the SKU the caller asked for.
                  final StartStep startStep = errorStep.onError(flexionPurchaseErrorResult -> handlePurchaseRequestError(FlexionStore.this, productId, flexionPurchaseErrorResult));
                  if (startStep != null) {
                     startStep.start();
                  }
               }
            }
         }
      }
   }
   
   private static final void logPurchaseInitiated(final FlexionStore store, final PurchaseSuccessResult result) {
      store.getClass();
      Logger.log(store, "Flexion purchase initiated!");
   }
   
   private static final void handlePurchaseRequestError(final FlexionStore store, final String productId, final PurchaseErrorResult result) {
      store.getClass();
      productId.getClass();
      final PurchasesListener listener = store.purchasesListener;
      String reason;
      if (result != null) {
         reason = result.message();
      } else {
         reason = null;
      }
      if (reason == null) {
         reason = "unknown";
      }
      // The failure is reported as FAILED with the SDK's message, or "unknown" when it has none.
      // Analytics is not notified on this path.
      listener.onPurchaseError(new com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult(productId, PurchaseErrorType.FAILED, reason));
      String message;
      if (result != null) {
         message = result.message();
      } else {
         message = null;
      }
      Logger.log(store, "Flexion purchase failed to initiate! " + message);
   }
   
   @Override
   public void restorePurchases() {}
   
   private static final void handlePurchaseResult(final FlexionStore store, final PurchaseResult result) {
      store.getClass();
      result.getClass();
      // The SDK listener callback, forwarded unchanged to the shared handler. A null result throws
      // first.
      store.onPurchaseResult(result);
   }
   
   private final void onPurchaseResult(final PurchaseResult purchaseResult) {
      final PurchaseResultCode resultCode = purchaseResult.getResultCode();
      Logger.log(this, "onPurchasesUpdated resultCode: " + resultCode);
      // SUCCESS and INCOMPLETE both count as success and USER_CANCELLED as a cancel. Every other
      // code, including PENDING, goes to the failure handler.
      if (resultCode != PurchaseResultCode.SUCCESS && resultCode != PurchaseResultCode.INCOMPLETE) {
         if (resultCode == PurchaseResultCode.USER_CANCELLED) {
            this.onPurchaseResultCanceled(purchaseResult);
         } else {
            this.onPurchaseResultFailed(purchaseResult);
         }
      } else {
         this.onPurchaseResultSuccess(purchaseResult);
      }
   }
   
   private final void onPurchaseResultCanceled(final PurchaseResult purchaseResult) {
      Logger.log(this, "onPurchasesResult: Canceled");
      final PurchaseErrorType errorUser_CANCELED = PurchaseErrorType.USER_CANCELED;
      final String s = "User canceled the purchase of ";
      final ItemDefinition itemDefinition = purchaseResult.getItemDefinition();
      // Throws if the item id is null. With item id "gems" the message reads "User canceled the
      // purchase of gems".
      final com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult purchaseErrorResult = new com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult(Objects.requireNonNull(itemDefinition.getItemId()), errorUser_CANCELED, s + itemDefinition.getItemId());
      // A cancel is recorded twice in analytics, as canceled and as failed, and the failed record
      // uses USER_CANCELED's error code.
      this.purchasesAnalytics.onPurchaseCanceled(purchaseErrorResult.getSku());
      final PurchasesAnalytics purchasesAnalytics = this.purchasesAnalytics;
      final PurchaseErrorType type = purchaseErrorResult.getType();
      final String s2 = purchaseErrorResult.getSku();
      purchasesAnalytics.onPurchaseFailed(s2, type.getErrorCode$platform_release(), purchaseErrorResult.getErrorMessage());
      this.purchasesListener.onPurchaseError(purchaseErrorResult);
   }
   
   private final void onPurchaseResultFailed(final PurchaseResult purchaseResult) {
      Logger.log(this, "onPurchasesResult: Failed");
      final PurchaseErrorType errorFAILED = PurchaseErrorType.FAILED;
      final PurchaseResultCode resultCode = purchaseResult.getResultCode();
      final PurchaseResultCode pending = PurchaseResultCode.PENDING;
      final PurchaseErrorType errorPURCHASE_PENDING;
      // PENDING arrives here because onPurchaseResult treats it as a non-success. It keeps a
      // distinct PURCHASE_PENDING type, while every other code maps to FAILED.
      if (resultCode == pending) {
         errorPURCHASE_PENDING = PurchaseErrorType.PURCHASE_PENDING;
      } else {
         errorPURCHASE_PENDING = errorFAILED;
      }
      final ItemDefinition itemDefinition = purchaseResult.getItemDefinition();
      // Throws if the SDK gives no item id or no description, before analytics or the listener are
      // told.
      final com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult purchaseErrorResult = new com.beltatia.platform.services.purchases.legacy.PurchaseErrorResult(Objects.requireNonNull(itemDefinition.getItemId()), errorPURCHASE_PENDING, Objects.requireNonNull(purchaseResult.getDescription()));
      final PurchasesAnalytics purchasesAnalytics = this.purchasesAnalytics;
      final PurchaseErrorType type_ = purchaseErrorResult.getType();
      final String sku_ = purchaseErrorResult.getSku();
      // A failure is sent to analytics both as a payment failure and as a purchase failure, with
      // the same SKU, code and message.
      purchasesAnalytics.onPaymentFailed(sku_, type_.getErrorCode$platform_release(), purchaseErrorResult.getErrorMessage());
      final PurchasesAnalytics purchasesAnalytics2 = this.purchasesAnalytics;
      final PurchaseErrorType type = purchaseErrorResult.getType();
      final String s = purchaseErrorResult.getSku();
      purchasesAnalytics2.onPurchaseFailed(s, type.getErrorCode$platform_release(), purchaseErrorResult.getErrorMessage());
      this.purchasesListener.onPurchaseError(purchaseErrorResult);
   }
   
   private final void onPurchaseResultSuccess(final PurchaseResult purchaseResult) {
      Logger.log(this, "onPurchasesResult: Success");
      purchaseResult.finishTransaction();
      final Purchase domain = this.toDomain(purchaseResult);
      final PurchasesAnalytics purchasesAnalytics = this.purchasesAnalytics;
      final String sku = domain.getSku();
      final String orderId = domain.getOrderId();
      final long purchaseTime = domain.getPurchaseTime();
      final String storeProvider = this.getStoreProvider();
      purchasesAnalytics.onPaymentSucceeded(sku, orderId, purchaseTime, storeProvider, null);
      this.purchasesAnalytics.onPurchaseSucceeded(domain.getSku());
      this.purchasesListener.onPurchaseSuccess(domain);
   }
   
   private final Purchase toDomain(final PurchaseResult result) {
      ReceiptType receiptType;
      // The store provider value "test_mode" marks receipts as SANDBOX, and any other value marks
      // them PRODUCTION.
      if (Intrinsics.areEqual(this.getStoreProvider(), "test_mode")) {
         receiptType = ReceiptType.SANDBOX;
      } else {
         receiptType = ReceiptType.PRODUCTION;
      }
      final String itemId = result.getItemDefinition().getItemId();
      // This and the checks below throw NullPointerException if the SDK purchase lacks an item id,
      // order id, currency, JSON or signature.
      itemId.getClass();
      final String orderId = result.getPurchase().getOrderId();
      orderId.getClass();
      final String currencyCode = result.getPurchase().getItem().getPriceCurrencyCode();
      currencyCode.getClass();
      final long purchaseTime = result.getPurchase().getPurchaseTime().getTime();
      final String purchaseJson = result.getPurchase().getPurchaseJson();
      purchaseJson.getClass();
      final String signature = result.getPurchase().getSignature();
      signature.getClass();
      return new Purchase(itemId, orderId, currencyCode, purchaseTime, receiptType, 0L, purchaseJson, signature);
   }
   
   @Override
   public void finishTransaction(final String purchasePayload, final boolean isConsumable) {
      purchasePayload.getClass();
   }
   
   @Override
   public List<ProductInfo> getProductsList() {
      // Returns the manager's list, which is empty until billing init succeeds.
      return this.flexionProductsManager.getProducts();
   }
   
   @Override
   public void requestSubscription(final String sku, final Activity activity, final String origin, final String extraData) {
      sku.getClass();
      activity.getClass();
      origin.getClass();
   }
   
   public final Context getContext() {
      return this.context;
   }
   
   private final String getStoreProvider() {
      // Asks the retriever on every call instead of caching, so analytics and the receipt type use
      // the current value.
      return this.flexionChannelRetriever.getStoreProvider(this.context);
   }
   
   public final String getStoreUrl() throws slho {
      // Passes through whatever the retriever returns or throws, including slho.
      return this.flexionChannelRetriever.getStoreUrl(this.context);
   }

   @Override
   public void updateInstance(final Set<String> newSkus, final Set<String> otherSkus, final Set<String> removedSkus) {
      newSkus.getClass();
      otherSkus.getClass();
      removedSkus.getClass();
      // newSkus replaces the whole set. otherSkus and removedSkus are only checked for null.
      this.skuList = newSkus;
      final BillingService service = this.billingService;
      if (service != null) {
         // Before billing exists, no refresh happens, but createBillingService will still read the
         // new skuList when it runs.
         service.refreshItemDefinitions(this.getItemDefinitions());
      }
   }

   @Override
   public void requestNewProducts(final Set<String> newSkus, final Set<String> removedSkus) {
      newSkus.getClass();
      removedSkus.getClass();
      // Forms the union of old and new SKUs. removedSkus is only checked for null, so no SKU is
      // dropped here.
      this.skuList = SetsKt.plus(this.skuList, newSkus);
      final BillingService service = this.billingService;
      if (service != null) {
         // Pushes the enlarged definition list to the live service. Products from it reach the
         // manager only through the billing init success path.
         service.refreshItemDefinitions(this.getItemDefinitions());
      }
   }

}
