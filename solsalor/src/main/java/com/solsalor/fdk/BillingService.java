package com.solsalor.fdk;

import com.solsalor.fdk.step.PurchaseDeveloperPayloadStep;
import com.solsalor.fdk.step.RefreshItemDefinitionsSuccessStep;

import java.util.List;

/**
 * The billing service an initialized billing module hands out. Each call returns the first step
 * of its request; nothing is sent until the request's start().
 */
public interface BillingService {
    PurchaseDeveloperPayloadStep purchase(ItemDefinition itemDefinition);

    RefreshItemDefinitionsSuccessStep refreshItemDefinitions(List<ItemDefinition> itemDefinitions);
}
