/*
 * Immutable value object holding one item's identity, type, display text and price data, created
 * only through the static factory of. Equality and hash code use only the id and the item type, so
 * two instances that differ in price, title or currency still count as equal, which matters when
 * items are kept in sets or used as map keys. toString prints every field.
 */
package com.solsalor.fdk;

import java.util.Objects;

public class FdkItem implements Item {

    private final String id;
    private final ItemType itemType;
    private final String price;
    private final String title;
    private final String description;
    /**
     * Boxed Long, so callers may pass null, which getPriceAmountMicros returns unchanged.
     */
    private final Long priceAmountMicros;
    private final String priceCurrencyCode;

    private FdkItem(String id,
                    ItemType itemType,
                    String price,
                    String title,
                    String description,
                    Long priceAmountMicros,
                    String priceCurrencyCode) {
        this.id = id;
        this.itemType = itemType;
        this.price = price;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    /**
     * Passes every argument through unchanged; nothing is checked, so nulls are stored as given.
     */
    public static FdkItem of(
            String id,
            ItemType itemType,
            String price,
            String title,
            String description,
            Long priceAmountMicros,
            String priceCurrencyCode) {
        return new FdkItem(
                id,
                itemType,
                price,
                title,
                description,
                priceAmountMicros,
                priceCurrencyCode
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // getClass is compared instead of instanceof, so an instance of a subclass is never equal
        // to a plain FdkItem even with the same id and type.
        if (o == null || getClass() != o.getClass()) return false;

        FdkItem objects = (FdkItem) o;

        // id is dereferenced without a null check, so comparing an item built with a null id
        // against another FdkItem throws NullPointerException; itemType is compared with ==, so
        // types match only when they are the same object.
        return id.equals(objects.id) && itemType == objects.itemType;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemType getType() {
        return itemType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal items land in the same hash
        // bucket; Objects.hash accepts null values.
        return Objects.hash(id, itemType);
    }

    @Override
    public String toString() {
        return "FdkItem{" +
                "id='" + id + '\'' +
                ", itemType=" + itemType +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                '}';
    }
}
