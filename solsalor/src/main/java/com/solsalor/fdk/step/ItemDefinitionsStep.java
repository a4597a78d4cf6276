/*
 * Billing init chain step: takes the item list, then the purchase listener.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.ItemDefinition;

import java.util.List;

public interface ItemDefinitionsStep {
    PurchaseListenerStep itemDefinitions(List<ItemDefinition> itemDefinitions);
}
