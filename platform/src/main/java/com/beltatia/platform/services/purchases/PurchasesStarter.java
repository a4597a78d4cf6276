/*
 * Starts or updates the purchases service on a platform made by the platform builder.
 * initializeOrUpdate rejects any other WildlifePlatform implementation with a FailedToInitialize
 * failure. Otherwise it passes PurchasesComposer.start the activity, the options, the platform's
 * analytics engine, core identification, networking, telemetry, a supplier of the current activity
 * and the caller's callback. On success, the resulting Purchases is stored on the platform and
 * then returned in a new Success; a Failure is returned unchanged.
 */
package com.beltatia.platform.services.purchases;

import android.app.Activity;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.purchases.Purchases;
import com.beltatia.platform.api.purchases.PurchasesOptions;
import com.beltatia.platform.services.platform.WildlifePlatformImpl;
import com.beltatia.platform.services.platform.builder.composers.PurchasesComposer;
import com.beltatia.platform.api.purchases.PurchasesInitializationError;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


@PlatformBindingApi
public final class PurchasesStarter {
    public static final PurchasesStarter INSTANCE = new PurchasesStarter();

    private PurchasesStarter() {
    }

    public final Outcome<Purchases, PlatformBuildError> initializeOrUpdate(WildlifePlatform platform, Activity activity, PurchasesOptions options, Function1<? super Outcome<Unit, ? extends PurchasesInitializationError>, Unit> callback) {
        WildlifePlatformImpl builtPlatform = null;
        // A null platform fails this instanceof test, so it takes the same failure path as a
        // foreign implementation.
        if (platform instanceof WildlifePlatformImpl) {
            builtPlatform = (WildlifePlatformImpl) platform;
        }
        if (builtPlatform == null) {
            return new Outcome.Failure(new PlatformBuildError.FailedToInitialize(PlatformService.PURCHASES, "The platform was not built by WildlifePlatformBuilder."));
        }
        // CurrentActivityProvider asks the tracker on each call, so the composer can later get
        // whichever activity is current, not only the one passed in here.
        Outcome<Purchases, PlatformBuildError> result = PurchasesComposer.INSTANCE.start(activity, options, builtPlatform.getAnalyticsEngine$platform_release(), builtPlatform.getCore$platform_release().getIdentification(), builtPlatform.getCore$platform_release().getNetworking(), builtPlatform.getCore$platform_release().getTelemetry(), new CurrentActivityProvider(builtPlatform), callback);
        if (result instanceof Outcome.Success) {
            Purchases purchases = (Purchases) ((Outcome.Success) result).getValue();
            // The platform keeps the new Purchases before the caller sees it, so a repeated call
            // replaces the stored instance.
            builtPlatform.setPurchases$platform_release(purchases);
            return new Outcome.Success(purchases);
        } else if (result instanceof Outcome.Failure) {
            return result;
        } else {
            // This line is reached only when the result is neither a Success nor a Failure.
            throw new NoWhenBranchMatchedException();
        }
    }
}
