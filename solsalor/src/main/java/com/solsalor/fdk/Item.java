/*
 * Getters for a store item's id, texts, type, price, micros and currency.
 */
package com.solsalor.fdk;

public interface Item {
    String getDescription();

    String getId();

    String getPrice();

    Long getPriceAmountMicros();

    String getPriceCurrencyCode();

    String getTitle();

    ItemType getType();
}
