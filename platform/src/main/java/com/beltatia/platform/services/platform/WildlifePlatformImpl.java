/*
 * Implements the WildlifePlatform facade over services built elsewhere and handed to the
 * constructor. Identification, device info, networking, telemetry, tracking transparency,
 * configuration and authentication are read once from PlatformCoreServices and returned unchanged,
 * while analytics, singular and purchases arrive as separate arguments. Only purchases can be
 * replaced later, through setPurchases$platform_release. dispose runs DisposeServices at most
 * once, guarded by an atomic flag, and it releases the purchase subscribers, the optional singular
 * and analytics services, the core services and finally the activity tracker.
 */
package com.beltatia.platform.services.platform;

import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.authentication.Authentication;
import com.beltatia.platform.api.configuration.Configuration;
import com.beltatia.platform.api.deviceinfo.DeviceInfo;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.api.purchases.Purchases;
import com.beltatia.platform.api.singular.Singular;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;
import com.beltatia.platform.services.analytics.AnalyticsInternal;
import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform.services.platform.builder.PlatformCoreServices;
import com.beltatia.platform.services.platform.builder.ResumedActivityTracker;
import com.beltatia.platform.services.purchases.PurchasesImpl;
import com.beltatia.platform.services.singular.SingularImpl;
import com.beltatia.platform.services.telemetry.PlatformTelemetryInverseObserver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class WildlifePlatformImpl implements WildlifePlatform {

    private final PlatformCoreServices core;

    private final ResumedActivityTracker activityTracker;

    private final IAnalyticsManager analyticsEngine;

    private final Singular singular;

    /**
     * Volatile because setPurchases$platform_release can replace it after construction, so
     * getPurchases and the dispose path see the latest value.
     */
    private volatile Purchases purchases;

    private final Configuration configuration;

    private final Networking networking;

    private final Authentication authentication;

    private final Telemetry telemetry;

    private final Analytics analytics;

    private final DeviceInfo deviceInfo;

    private final Identification identification;

    private final TrackingTransparency trackingTransparency;
    /**
     * Captures the singular and analytics services passed to the constructor; dispose invokes it
     * at most once.
     */
    private final Function0 disposeServices;
    /**
     * Turns true on the first dispose call and is never reset, so later calls do nothing.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);

    // Releases every platform service when the platform is disposed.
    public final class DisposeServices extends Lambda implements Function0 {
        /**
         * Either service may be null, and a null one is skipped during release.
         */
        final SingularImpl singularService;
        final AnalyticsInternal analyticsService;

        public DisposeServices(SingularImpl singularService, AnalyticsInternal analyticsService) {
            super(0);
            this.singularService = singularService;
            this.analyticsService = analyticsService;
        }

        @Override
        public Object invoke() {
            releaseResources();
            return Unit.INSTANCE;
        }

        /**
         * Purchases is read through getPurchases at dispose time, so a replacement set after
         * construction is the one released, and only a PurchasesImpl has its subscribers released.
         * The core services are not null-checked, so each must be present. The legacy telemetry
         * observer is reset to a PlatformTelemetryInverseObserver built with null before the
         * tracker is disposed.
         */
        public final void releaseResources() {
            Purchases purchases = WildlifePlatformImpl.this.getPurchases();
            PurchasesImpl purchasesImpl = null;
            if (purchases instanceof PurchasesImpl) {
                purchasesImpl = (PurchasesImpl) purchases;
            }
            if (purchasesImpl != null) {
                purchasesImpl.releaseSubscribers$platform_release();
            }
            SingularImpl singularImpl = this.singularService;
            if (singularImpl != null) {
                singularImpl.dispose();
            }
            AnalyticsInternal analyticsInternal = this.analyticsService;
            if (analyticsInternal != null) {
                analyticsInternal.dispose();
            }
            WildlifePlatformImpl.this.getCore$platform_release().getConfiguration().dispose();
            WildlifePlatformImpl.this.getCore$platform_release().getAuthentication().dispose();
            WildlifePlatformImpl.this.getCore$platform_release().getNetworking().dispose();
            WildlifePlatformImpl.this.getCore$platform_release().getDeviceInfo().dispose();
            WildlifePlatformImpl.this.getCore$platform_release().getTelemetry().dispose();
            com.beltatia.platform.core.telemetry.legacy.Telemetry.setObserver(new PlatformTelemetryInverseObserver(null));
            WildlifePlatformImpl.this.getActivityTracker$platform_release().dispose();
        }
    }

    /**
     * Each core getter is called once here and its result stored, so the accessors keep returning
     * these instances; analytics is exposed as the given AnalyticsInternal, while
     * iAnalyticsManager is kept only for getAnalyticsEngine$platform_release.
     */
    public WildlifePlatformImpl(PlatformCoreServices platformCoreServices, AnalyticsInternal analyticsInternal, Purchases purchases, ResumedActivityTracker resumedActivityTracker, SingularImpl singularImpl, IAnalyticsManager iAnalyticsManager) {
        this.core = platformCoreServices;
        this.activityTracker = resumedActivityTracker;
        this.analyticsEngine = iAnalyticsManager;
        this.purchases = purchases;
        this.singular = singularImpl;
        this.identification = platformCoreServices.getIdentification();
        this.deviceInfo = platformCoreServices.getDeviceInfo();
        this.networking = platformCoreServices.getNetworking();
        this.telemetry = platformCoreServices.getTelemetry();
        this.trackingTransparency = platformCoreServices.getTrackingTransparency();
        this.configuration = platformCoreServices.getConfiguration();
        this.authentication = platformCoreServices.getAuthentication();
        this.analytics = analyticsInternal;
        this.disposeServices = new DisposeServices(singularImpl, analyticsInternal);
    }

    // Default-argument constructor: bit 0x10 drops the singular service, bit 0x20 the analytics engine.
    public WildlifePlatformImpl(PlatformCoreServices platformCoreServices, AnalyticsInternal analyticsInternal, Purchases purchases, ResumedActivityTracker resumedActivityTracker, SingularImpl singularImpl, IAnalyticsManager iAnalyticsManager, int mask, DefaultConstructorMarker marker) {
        // Other mask bits are ignored; mask 0x30 passes null for both singular and the analytics
        // engine and everything else as given.
        this(platformCoreServices, analyticsInternal, purchases, resumedActivityTracker, (mask & 0x10) != 0 ? null : singularImpl, (mask & 0x20) != 0 ? null : iAnalyticsManager);
    }

    @Override
    public void dispose() {
        // compareAndSet lets exactly one caller, even among concurrent ones, run disposeServices.
        if (this.isDisposed.compareAndSet(false, true)) {
            this.disposeServices.invoke();
        }
    }

    public final ResumedActivityTracker getActivityTracker$platform_release() {
        return this.activityTracker;
    }

    @Override
    public Analytics getAnalytics() {
        return this.analytics;
    }

    /**
     * Null when the default-argument constructor had mask bit 0x20 set.
     */
    public final IAnalyticsManager getAnalyticsEngine$platform_release() {
        return this.analyticsEngine;
    }

    @Override
    public Authentication getAuthentication() {
        return this.authentication;
    }

    @Override
    public Configuration getConfiguration() {
        return this.configuration;
    }

    public final PlatformCoreServices getCore$platform_release() {
        return this.core;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public Identification getIdentification() {
        return this.identification;
    }

    @Override
    public Networking getNetworking() {
        return this.networking;
    }

    @Override
    public Purchases getPurchases() {
        return this.purchases;
    }

    @Override
    public Singular getSingular() {
        // Null when the default-argument constructor had mask bit 0x10 set.
        return this.singular;
    }

    @Override
    public Telemetry getTelemetry() {
        return this.telemetry;
    }

    @Override
    public TrackingTransparency getTrackingTransparency() {
        return this.trackingTransparency;
    }

    /**
     * A later dispose releases this replacement rather than the purchases passed to the
     * constructor.
     */
    public void setPurchases$platform_release(Purchases purchases) {
        this.purchases = purchases;
    }
}
