/*
 * Turns a Play Billing ProductDetails into the platform's Product. toProductInfo picks the price
 * source by product type. Subscriptions read the first paid pricing phase of the first
 * subscription offer, and other products read the one-time purchase offer. Each path yields a
 * PriceInfo of formatted price, price in micros and currency code. When a part is missing, it uses
 * an empty string or 0, so the pricing fields of the result are never null.
 */
package com.beltatia.platform.services.purchases.google;

import com.android.billingclient.api.ProductDetails;
import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.services.purchases.ProductType;
import com.beltatia.platform.services.purchases.ProductTypeRegistry;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;


public final class GoogleProductInfoMapperKt {

    /**
     * A phase priced at this micros value is treated as a free trial and skipped when choosing the
     * subscription price.
     */
    private final static long FREE_TRIAL_PRICE = 0L;

    /**
     * Reads the one-time offer three times, once per field. With no offer the result is ("", 0,
     * ""), and a null formatted price or currency becomes "".
     */
    private static final PriceInfo getInAppPrice(ProductDetails product) {
        String price;
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = product.getOneTimePurchaseOfferDetails();
        String empty = "";
        if (oneTimePurchaseOfferDetails == null) {
            price = empty;
        } else {
            price = oneTimePurchaseOfferDetails.getFormattedPrice();
            if (price == null) {
                price = empty;
            }
        }
        long microsPrice = 0;

        ProductDetails.OneTimePurchaseOfferDetails microsOfferDetails = product.getOneTimePurchaseOfferDetails();
        if (microsOfferDetails != null) {
            microsPrice = microsOfferDetails.getPriceAmountMicros();
        }

        String currencyCode = empty;
        ProductDetails.OneTimePurchaseOfferDetails currencyOfferDetails = product.getOneTimePurchaseOfferDetails();
        if (currencyOfferDetails != null) {
            String priceCurrencyCode = currencyOfferDetails.getPriceCurrencyCode();
            currencyCode = priceCurrencyCode == null ? empty : priceCurrencyCode;
        }

        return new PriceInfo(price, microsPrice, currencyCode);
    }

    private static final PriceInfo getSubsPrice(ProductDetails product) {
        Object obj;
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = product.getSubscriptionOfferDetails();
        List<ProductDetails.PricingPhase> pricingPhaseList = null;
        if (subscriptionOfferDetails != null) {
            // Only the first subscription offer is looked at; any further offers are ignored.
            ProductDetails.SubscriptionOfferDetails firstOfferDetails = (ProductDetails.SubscriptionOfferDetails) CollectionsKt.firstOrNull(subscriptionOfferDetails);
            if (firstOfferDetails != null) {
                ProductDetails.PricingPhases pricingPhases2 = firstOfferDetails.getPricingPhases();
                if (pricingPhases2 != null) {
                    pricingPhaseList = pricingPhases2.getPricingPhaseList();
                }
            }
        }

        // A missing offer or phase list becomes an empty list, so the search below finds nothing
        // and ends with the empty result.
        Iterable pricingPhases = pricingPhaseList;
        if (pricingPhases == null) {
            pricingPhases = (Iterable) CollectionsKt.emptyList();
        }
        Iterator phaseIterator = pricingPhases.iterator();

        // first phase that is not a free trial
        boolean isPaid;
        // Stops at the first phase whose micros differ from 0. For phases [0 (trial), 4990000] it
        // picks the second. If every phase is free, or there are no phases, obj ends as null.
        do {
            if (!phaseIterator.hasNext()) {
                obj = null;
                break;
            }

            obj = phaseIterator.next();
            ProductDetails.PricingPhase it = (ProductDetails.PricingPhase) obj;
            isPaid = it.getPriceAmountMicros() != FREE_TRIAL_PRICE;
        } while (!isPaid);

        ProductDetails.PricingPhase price = (ProductDetails.PricingPhase) obj;

        String formattedPrice;
        // A null phase yields ("", 0, ""), the same as an in-app product with no offer.
        if (price != null) {
            formattedPrice = price.getFormattedPrice();
            if (formattedPrice == null) {
                formattedPrice = "";
            }
        } else {
            formattedPrice = "";
        }

        long microsPrice;
        if (price != null) {
            microsPrice = price.getPriceAmountMicros();
        } else {
            microsPrice = 0;
        }

        String currency = "";
        if (price != null) {
            String priceCurrencyCode = price.getPriceCurrencyCode();
            if (priceCurrencyCode != null) {
                currency = priceCurrencyCode;
            }
        }

        return new PriceInfo(formattedPrice, microsPrice, currency);
    }

    public static final Product toProductInfo(ProductDetails productDetails, ProductTypeRegistry productTypeRegistry) {
        PriceInfo priceInfo;
        // The branch follows the type mapped from the details. The type stored in the Product
        // instead comes from productTypeRegistry, looked up by product id.
        if (ProductType.Companion.mapType(productDetails.getProductType()) == ProductType.SUBSCRIPTION) {
            priceInfo = getSubsPrice(productDetails);
        } else {
            priceInfo = getInAppPrice(productDetails);
        }

        String productId = productDetails.getProductId();
        String price = priceInfo.getPrice();
        long micros = priceInfo.getMicrosPrice();
        String title = productDetails.getTitle();
        String currency = priceInfo.getCurrencyCode();

        return new Product(productId, price, micros, title, currency, productTypeRegistry.typeOf(productDetails.getProductId()));
    }
}
