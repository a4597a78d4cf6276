// Stand-in for the Flexion billing service that FlexionBridge loads from the kit's flexion.dex
// (not in this build). Not the real service: it sells nothing. Items come from a catalog that
// anyone may fill (addItem); a purchase ends USER_CANCELLED, unpaid. Answers come on the main
// looper, as the store app's would.
package com.solsalor.fdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solsalor.fdk.step.PurchaseDeveloperPayloadStep;
import com.solsalor.fdk.step.RefreshItemDefinitionsSuccessStep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FDKTestBillingService implements BillingServiceInternal {
    private static final Map<String, Item> catalog = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchaseListener purchaseListener;
    private final PurchaseService purchaseService = purchase -> { };

    public FDKTestBillingService(CoreServiceInternal core) {
    }

    /** Lists an in-app item, its price in micros and its currency. */
    public static synchronized void addItem(String id, String title, long priceMicros, String currency) {
        String price = String.format(java.util.Locale.US, "%s %.2f", currency, priceMicros / 1_000_000.0);
        catalog.put(id, FdkItem.of(id, ItemType.IN_APP, price, title, title, priceMicros, currency));
    }

    private static synchronized List<Item> itemsOf(List<ItemDefinition> definitions) {
        List<Item> items = new ArrayList<>();
        for (ItemDefinition definition : definitions) {
            Item item = catalog.get(definition.getItemId());
            if (item != null) items.add(item);
        }
        return items;
    }

    @Override
    public void initBillingServiceInternal(final Activity activity, List<ItemDefinition> itemDefinitions,
                                           PurchaseListener purchaseListener,
                                           ResultHandler<BillingServiceInitSuccessResult> successHandler,
                                           ResultHandler<BillingServiceInitErrorResult> errorHandler) {
        this.purchaseListener = purchaseListener;
        final BillingServiceInternal module = this;
        BillingService service = new BillingService() {
            @Override
            public PurchaseDeveloperPayloadStep purchase(ItemDefinition itemDefinition) {
                return new PurchaseBuilder(module, activity, itemDefinition);
            }

            @Override
            public RefreshItemDefinitionsSuccessStep refreshItemDefinitions(List<ItemDefinition> definitions) {
                return new RefreshItemDefinitionsBuilder(module, definitions);
            }
        };
        BillingServiceInitSuccessResult result = BillingServiceInitSuccessResult.of(service, itemsOf(itemDefinitions), new ArrayList<PurchaseResult>());
        main.post(() -> successHandler.accept(result));
    }

    @Override
    public void purchaseInternal(Activity activity, ItemDefinition itemDefinition, String developerPayload,
                                 ResultHandler<PurchaseSuccessResult> successHandler,
                                 ResultHandler<PurchaseErrorResult> errorHandler) {
        synchronized (FDKTestBillingService.class) {
            if (!catalog.containsKey(itemDefinition.getItemId())) {
                main.post(() -> errorHandler.accept(PurchaseErrorResult.of(null, "Item " + itemDefinition.getItemId() + " is not available.")));
                return;
            }
        }
        main.post(() -> {
            successHandler.accept(new PurchaseSuccessResult());
            purchaseListener.processPurchase(PurchaseResult.of(PurchaseResultCode.USER_CANCELLED, "No payment was made.", null, itemDefinition, purchaseService));
        });
    }

    @Override
    public void queryIncompletePurchasesInternal(ResultHandler<QueryIncompletePurchasesSuccessResult> successHandler,
                                                 ResultHandler<QueryIncompletePurchasesErrorResult> errorHandler) {
        main.post(() -> successHandler.accept(new QueryIncompletePurchasesSuccessResult()));
    }

    @Override
    public void refreshItemDefinitionsInternal(List<ItemDefinition> itemDefinitions,
                                               ResultHandler<RefreshItemDefinitionsSuccessResult> successHandler,
                                               ResultHandler<RefreshItemDefinitionsErrorResult> errorHandler) {
        main.post(() -> successHandler.accept(new RefreshItemDefinitionsSuccessResult()));
    }
}
