/*
 * Holds the inputs that PurchasesManagerFactory.createStoreManager builds a store from. Some are
 * fixed at construction, such as the context, telemetry, product-type registry and the two id
 * lambdas, and others are replaced through setters. The factory reads the settable values once,
 * while building, so they need to be set first, and a store already built keeps the objects it was
 * handed. The device and tenant id lambdas, by contrast, read the identification each time they
 * are invoked.
 */
package com.beltatia.platform.services.purchases;

import android.app.Activity;
import android.content.Context;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.external.ExternalPurchases;

import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;


/**
 * Mutable configuration for a purchases store. Defaults are the Google store, no enabled services,
 * an empty payload builder, no product types, no external purchases, main-thread posting and no
 * current activity.
 */
public final class PurchasesStoreSettings {
    private final Context context;
    /**
     * Used by the factory only to create a PurchasesAnalytics when analytics is null.
     */
    private final IAnalyticsManager analyticsManager;
    private final Telemetry telemetry;
    /**
     * May return null, which makes deviceId fall back to the identification.
     */
    private final Function0 pushedDeviceId;
    private final Function0 deviceId;
    private final Function0 tenantId;
    /**
     * Made once per settings object. The factory takes the consumables from it on the Google path
     * and hands the same registry to the store and, on that path, to its product details manager.
     */
    private final ProductTypeRegistry productTypeRegistry;
    /**
     * Passed by reference when a store is built, so setting a new listener later does not reach
     * stores already built.
     */
    private PurchasesListener purchasesListener;
    private Identification identification;
    private Networking networking;
    /**
     * Only GOOGLE and FLEXION are handled by createStoreManager; any other value makes it throw
     * NoWhenBranchMatchedException.
     */
    private PurchasesStoreType type;
    /**
     * Handed to the receipt verifier on the Google path.
     */
    private Set<String> enabledServices;
    /**
     * On the Google path one builder goes to both the local payload manager and the store; the
     * Flexion path does not read it.
     */
    private PayloadBuilder payloadBuilder;
    private Map<String, Integer> productTypes;
    private ExternalPurchases externalPurchases;
    private Function1<Runnable, Unit> runOnUiThread;
    /**
     * Stays null until set. Readers must cope with a missing analytics instance.
     */
    private PurchasesAnalytics analytics;
    private Function0<Activity> currentActivity;

    public PurchasesStoreSettings(Context context, IAnalyticsManager analyticsManager, PurchasesListener initialListener, Identification identification, Networking networking, Telemetry telemetry, Function0 pushedDeviceId) {
        this.context = context;
        this.analyticsManager = analyticsManager;
        this.purchasesListener = initialListener;
        this.identification = identification;
        this.networking = networking;
        this.telemetry = telemetry;
        this.pushedDeviceId = pushedDeviceId;
        this.type = PurchasesStoreType.GOOGLE;
        this.enabledServices = SetsKt.emptySet();
        this.payloadBuilder = PayloadBuilder.Companion.getEMPTY();
        this.productTypes = MapsKt.emptyMap();
        // Prefers a pushed device id, falling back to the identification's one
        this.deviceId = new Function0() {
            @Override
            public final String invoke() {
                // Example: a provider returning "abc" gives "abc"; one returning null gives the
                // device id of whatever identification is set at the moment of the call.
                String pushed = (String) PurchasesStoreSettings.this.pushedDeviceId.invoke();
                return pushed != null ? pushed : PurchasesStoreSettings.this.getIdentification().getDeviceId();
            }
        };
        // Also reads the current identification on each call, so it follows setIdentification.
        this.tenantId = new Function0() {
            @Override
            public final String invoke() {
                return PurchasesStoreSettings.this.getIdentification().getTenantId();
            }
        };
        this.productTypeRegistry = new ProductTypeRegistry();
        this.externalPurchases = ExternalPurchases.Companion.getNONE();
        this.runOnUiThread = MainThreadRunner.INSTANCE;
        this.currentActivity = NoCurrentActivity.INSTANCE;
    }

    /**
     * Bit 0x40 of the mask marks the pushed device id as omitted. It is then replaced by a
     * provider that always returns null, which makes the device id fall back to the
     * identification.
     */
    public PurchasesStoreSettings(Context context, IAnalyticsManager analyticsManager, PurchasesListener initialListener, Identification identification, Networking networking, Telemetry telemetry, Function0 pushedDeviceId, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 0x40 is tested: mask 0x41 still substitutes NoPushedDeviceId even for a
        // non-null argument, while mask 0x01 keeps the given provider.
        this(context, analyticsManager, initialListener, identification, networking, telemetry,
                (defaultsMask & 0x40) != 0 ? NoPushedDeviceId.INSTANCE : pushedDeviceId);
    }

    public final Context getContext() {
        return this.context;
    }

    public final IAnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    public final PurchasesListener getPurchasesListener() {
        return this.purchasesListener;
    }

    public final void setPurchasesListener(PurchasesListener value) {
        this.purchasesListener = value;
    }

    public final Identification getIdentification() {
        return this.identification;
    }

    /**
     * Changes what deviceId and tenantId return from their next invoke onward, including inside
     * stores already built.
     */
    public final void setIdentification(Identification value) {
        this.identification = value;
    }

    public final Networking getNetworking() {
        return this.networking;
    }

    public final void setNetworking(Networking value) {
        this.networking = value;
    }

    public final Telemetry getTelemetry() {
        return this.telemetry;
    }

    /**
     * Returns the lambda, not an id; each invoke resolves the id again.
     */
    public final Function0 getDeviceId() {
        return this.deviceId;
    }

    public final Function0 getTenantId() {
        return this.tenantId;
    }

    public final ProductTypeRegistry getProductTypeRegistry$platform_release() {
        return this.productTypeRegistry;
    }

    public final PurchasesStoreType getType$platform_release() {
        return this.type;
    }

    /**
     * Read only when createStoreManager runs, so it must be set before building.
     */
    public final void setType$platform_release(PurchasesStoreType type) {
        this.type = type;
    }

    public final Set<String> getEnabledServices$platform_release() {
        return this.enabledServices;
    }

    public final void setEnabledServices$platform_release(Set<String> enabledServices) {
        this.enabledServices = enabledServices;
    }

    public final PayloadBuilder getPayloadBuilder$platform_release() {
        return this.payloadBuilder;
    }

    /**
     * Stores built earlier keep the builder they received.
     */
    public final void setPayloadBuilder$platform_release(PayloadBuilder payloadBuilder) {
        this.payloadBuilder = payloadBuilder;
    }

    public final Map<String, Integer> getProductTypes$platform_release() {
        return this.productTypes;
    }

    public final void setProductTypes$platform_release(Map<String, Integer> productTypes) {
        this.productTypes = productTypes;
    }

    public final ExternalPurchases getExternalPurchases$platform_release() {
        return this.externalPurchases;
    }

    public final void setExternalPurchases$platform_release(ExternalPurchases externalPurchases) {
        this.externalPurchases = externalPurchases;
    }

    public final Function1<Runnable, Unit> getRunOnUiThread() {
        return this.runOnUiThread;
    }

    public final void setRunOnUiThread(Function1<Runnable, Unit> value) {
        this.runOnUiThread = value;
    }

    public final PurchasesAnalytics getAnalytics$platform_release() {
        return this.analytics;
    }

    /**
     * The factory reuses this instance and calls setProductsRetriever on it for every store it
     * builds, so building a second store from the same settings points analytics at the newer
     * store's products manager.
     */
    public final void setAnalytics$platform_release(PurchasesAnalytics analytics) {
        this.analytics = analytics;
    }

    public final Function0<Activity> getCurrentActivity$platform_release() {
        return this.currentActivity;
    }

    public final void setCurrentActivity$platform_release(Function0<Activity> value) {
        this.currentActivity = value;
    }

}
