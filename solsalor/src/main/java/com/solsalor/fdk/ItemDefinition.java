/*
 * Names an item for billing requests by type and id; both fields are final and are set only
 * through of(), which checks neither for null.
 */
package com.solsalor.fdk;

/** An item that the billing service is asked about: its type and id. */
public final class ItemDefinition {

    private final ItemType itemType;
    private final String itemId;

    private ItemDefinition(ItemType itemType, String itemId) {
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public static ItemDefinition of(ItemType itemType, String itemId) {
        return new ItemDefinition(itemType, itemId);
    }

    public String getItemId() {
        return this.itemId;
    }

    public ItemType getItemType() {
        return this.itemType;
    }

    @Override
    public String toString() {
        // Quotes the id, for example ItemDefinition{itemType=IN_APP, itemId='gems'}.
        return "ItemDefinition{itemType=" + this.itemType + ", itemId='" + this.itemId + "'}";
    }
}
