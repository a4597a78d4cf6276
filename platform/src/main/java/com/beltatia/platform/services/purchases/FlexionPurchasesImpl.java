/*
 * Offers a Flexion-only buy on top of a shared PurchasesImpl. buy first refuses Stripe and Aghanim
 * params with a payment failure and otherwise forwards to PurchasesImpl.buy through a
 * FlexionBuyCallback. That callback narrows the result with asFlexion: failures pass unchanged,
 * Flexion purchases pass as successes, and any other purchase is delivered to PurchasesImpl as
 * pending while the caller gets a payment failure. The store URL also comes from the shared
 * PurchasesImpl.
 */
package com.beltatia.platform.services.purchases;

import kotlin.NoWhenBranchMatchedException;
import com.solsalor.fdk.slho;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.purchases.AghanimPurchaseParams;
import com.beltatia.platform.api.purchases.FlexionPurchase;
import com.beltatia.platform.api.purchases.FlexionPurchases;
import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.api.purchases.PurchaseBuyError;
import com.beltatia.platform.api.purchases.PurchaseError;
import com.beltatia.platform.api.purchases.PurchaseParams;
import com.beltatia.platform.api.purchases.StripePurchaseParams;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;


public final class FlexionPurchasesImpl implements FlexionPurchases {
    private static final Companion Companion = new Companion(null);
    @Deprecated
    public static final String NOT_FLEXION_PURCHASE = "The store did not report a Flexion purchase; it arrives through pendingPurchaseSucceededEvent.";
    @Deprecated
    public static final String WEB_CHECKOUT_REFUSAL = "A web checkout does not sell through Flexion; buy it with Purchases.buy.";
    private final PurchasesImpl purchases;

    public FlexionPurchasesImpl(PurchasesImpl purchases) {
        purchases.getClass();
        this.purchases = purchases;
    }

    /**
     * Outcome is handled as exactly Failure or Success; any other subclass reaches the
     * NoWhenBranchMatchedException. A failure is returned as is, since its error side already fits
     * the narrower type.
     */
    public final Outcome<FlexionPurchase, PurchaseBuyError> asFlexion$platform_release(Outcome<? extends Purchase, ? extends PurchaseBuyError> outcome) {
        if (outcome instanceof Outcome.Failure) {
            return (Outcome)outcome;
        } else {
            if (outcome instanceof Outcome.Success) {
                Purchase bought = (Purchase)((Outcome.Success)outcome).getValue();
                if (bought instanceof FlexionPurchase) {
                    // A new Success is built so the value is typed as a FlexionPurchase.
                    return new Outcome.Success(bought);
                } else {
                    // A non-Flexion purchase is handed on as pending instead of being reported here.
                    this.purchases.deliverAsPending$platform_release(bought);
                    // The message text is the same as NOT_FLEXION_PURCHASE, written inline.
                    PurchaseBuyError error = new PurchaseError.PaymentFailed("The store did not report a Flexion purchase; it arrives through pendingPurchaseSucceededEvent.");
                    return new Outcome.Failure(error);
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    @Override
    public void buy(PurchaseParams params, Function1 completion) {
        params.getClass();
        completion.getClass();
        // The refusal check runs before the store is touched, so refused params never reach
        // PurchasesImpl.buy and the completion is invoked directly on the calling thread.
        PurchaseBuyError refusal = this.refusal$platform_release(params);
        if (refusal != null) {
            completion.invoke(new Outcome.Failure(refusal));
        } else {
            this.purchases.buy(params, new FlexionBuyCallback(completion, this));
        }
    }

    public final PurchasesImpl getPurchases$platform_release() {
        return this.purchases;
    }

    @Override
    public String getStoreUrl() throws slho {
        return this.purchases.getStoreUrl();
    }

    public final PurchaseBuyError refusal$platform_release(PurchaseParams params) {
        params.getClass();
        PurchaseBuyError refusal;
        // Only StripePurchaseParams and AghanimPurchaseParams are refused; null means the params
        // may go on. For Stripe params the result is a PaymentFailed carrying the
        // WEB_CHECKOUT_REFUSAL text.
        if (!(params instanceof StripePurchaseParams) && !(params instanceof AghanimPurchaseParams)) {
            refusal = null;
        } else {
            refusal = new PurchaseError.PaymentFailed("A web checkout does not sell through Flexion; buy it with Purchases.buy.");
        }

        return refusal;
    }

    public static final class Companion {


        private Companion() {

        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
