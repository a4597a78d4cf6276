/*
 * Immutable record of one purchase: the purchased item plus order id, time, developer payload,
 * token, provider, raw JSON and signature, built only through the static factory of. Every getter
 * returns its stored field as is, with no copying or conversion. Unlike FdkItem it does not
 * override equals or hashCode, so two purchases compare equal only when they are the same object.
 */
package com.solsalor.fdk;

import java.util.Date;

public class FdkPurchase implements Purchase {

    private final Item item;
    private final String orderId;
    /**
     * getPurchaseTime hands out this same Date object, so a caller that changes it changes what
     * later calls return.
     */
    private final Date purchaseTime;
    private final String developerPayload;
    private final String token;
    private final String provider;
    private final String purchaseJson;
    private final String signature;

    private FdkPurchase(Item item,
                        String orderId,
                        Date purchaseTime,
                        String developerPayload,
                        String token,
                        String provider,
                        String purchaseJson,
                        String signature) {
        this.item = item;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.token = token;
        this.provider = provider;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
    }

    /**
     * No argument is checked or copied; the Date reference passed in is the one stored.
     */
    public static FdkPurchase of(
            Item item,
            String orderId,
            Date purchaseTime,
            String developerPayload,
            String token,
            String provider,
            String purchaseJson,
            String signature) {
        return new FdkPurchase(
                item,
                orderId,
                purchaseTime,
                developerPayload,
                token,
                provider,
                purchaseJson,
                signature);
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getPurchaseJson() {
        return purchaseJson;
    }

    @Override
    public Date getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getToken() {
        return token;
    }


    @Override
    public String toString() {
        // The text includes the token, signature and full purchase JSON, so anything that logs
        // this string writes those values out as well.
        return "FdkPurchase{" +
                "item=" + item +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", developerPayload='" + developerPayload + '\'' +
                ", token='" + token + '\'' +
                ", provider='" + provider + '\'' +
                ", purchaseJson='" + purchaseJson + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
