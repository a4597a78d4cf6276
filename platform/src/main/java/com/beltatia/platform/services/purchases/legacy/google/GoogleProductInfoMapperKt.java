/*
 * Converts a billing library ProductDetails into the legacy ProductInfo and picks the price source
 * from the product type. toProductInfo maps the product type through
 * ProductType.Companion.mapType. Subscriptions go through getSubsPrice and every other type goes
 * through getInAppPrice. Both return a PriceInfo whose formatted price, micros and currency code
 * are copied into ProductInfo along with the product id and title. Missing offer or phase data
 * does not make a price lookup fail; it yields empty strings and zero micros instead.
 */
package com.beltatia.platform.services.purchases.legacy.google;

import com.android.billingclient.api.ProductDetails;
import com.beltatia.platform.services.purchases.ProductType;
import com.beltatia.platform.services.purchases.legacy.ProductInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;


public final class GoogleProductInfoMapperKt {
    private static final long FREE_TRIAL_PRICE = 0L;

    /**
     * Reads the one-time purchase offer once for each field, and each field falls back on its own.
     * With no offer at all the result is ("", 0, ""); an offer with a null formatted price still
     * keeps its micros and currency.
     */
    private static final PriceInfo getInAppPrice(ProductDetails productDetails) {
        String formattedPrice;
        String currencyCode;
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails == null || (formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice()) == null) {
            formattedPrice = "";
        }
        ProductDetails.OneTimePurchaseOfferDetails priceOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        long priceAmountMicros = priceOfferDetails != null ? priceOfferDetails.getPriceAmountMicros() : 0L;
        ProductDetails.OneTimePurchaseOfferDetails currencyOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (currencyOfferDetails == null || (currencyCode = currencyOfferDetails.getPriceCurrencyCode()) == null) {
            currencyCode = "";
        }
        return new PriceInfo(formattedPrice, priceAmountMicros, currencyCode);
    }

    /**
     * Only the first subscription offer is examined; any further offers are ignored.
     */
    private static final PriceInfo getSubsPrice(ProductDetails productDetails) {
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails;
        ProductDetails.PricingPhases pricingPhases;
        List<ProductDetails.PricingPhase> pricingPhaseList;
        Object match;
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        // A null at any level of the offer, pricing phases or phase list falls back to CollectionsKt.emptyList()
        // instead of failing.
        if (subscriptionOfferDetailsList == null || (subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) CollectionsKt.firstOrNull(subscriptionOfferDetailsList)) == null || (pricingPhases = subscriptionOfferDetails.getPricingPhases()) == null || (pricingPhaseList = pricingPhases.getPricingPhaseList()) == null) {
            pricingPhaseList = (List) CollectionsKt.emptyList();
        }
        // First phase that is not a free trial
        Iterator<ProductDetails.PricingPhase> iterator = pricingPhaseList.iterator();
        // Phases are checked in list order. For example, phases [trial at 0 micros, monthly at
        // 4990000 micros] select the monthly phase, while a list of only zero-price phases leaves
        // match null.
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            if (((ProductDetails.PricingPhase) match).getPriceAmountMicros() != 0) {
                break;
            }
        }
        ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase) match;
        String currencyCode = "";
        // With no paid phase, every PriceInfo field falls back to its empty value, so the result
        // is ("", 0, "").
        String formattedPrice = pricingPhase == null ? "" : pricingPhase.getFormattedPrice();
        String price = formattedPrice != null ? formattedPrice : "";
        long priceAmountMicros = pricingPhase != null ? pricingPhase.getPriceAmountMicros() : 0L;
        if (pricingPhase != null) {
            String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
            if (priceCurrencyCode != null) {
                currencyCode = priceCurrencyCode;
            }
        }
        return new PriceInfo(price, priceAmountMicros, currencyCode);
    }

    /**
     * Throws NullPointerException through Objects.requireNonNull when the product id or the title
     * is null; the price fields never cause a throw.
     */
    public static final ProductInfo toProductInfo(ProductDetails productDetails) {
        PriceInfo subsPrice;
        ProductType.Companion companion = ProductType.Companion;
        String productType = productDetails.getProductType();
        // Any type that mapType does not resolve to SUBSCRIPTION, including unknown types, is
        // priced as a one-time purchase.
        if (companion.mapType(productType) == ProductType.SUBSCRIPTION) {
            subsPrice = getSubsPrice(productDetails);
        } else {
            subsPrice = getInAppPrice(productDetails);
        }
        String productId = productDetails.getProductId();
        Objects.requireNonNull(productId);
        String price = subsPrice.getPrice();
        long microsPrice = subsPrice.getMicrosPrice();
        String title = productDetails.getTitle();
        Objects.requireNonNull(title);
        return new ProductInfo(productId, price, microsPrice, title, subsPrice.getCurrencyCode());
    }
}
