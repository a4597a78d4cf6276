package adsmanager.core.mediation.aps;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import java.util.ServiceLoader;

import kotlin.collections.CollectionsKt;

/**
 * Resolves the optional APS bid loader through {@link ServiceLoader}.
 *
 * <p>When the APS module is not bundled, no loader is registered and MAX is loaded without an
 * Amazon bid; this is logged as a warning.
 */
public final class ApsSupport {
    /**
     * Holds no state; every createLoader call performs a fresh lookup.
     */
    public static final ApsSupport INSTANCE = new ApsSupport();

    private ApsSupport() {
    }

    /**
     * Returns null when no implementation is registered or lookup throws; callers must handle null
     * by loading without an APS bid.
     */
    public final IApsBidLoader createLoader() {
        IApsBidLoader iApsBidLoader = null;
        try {
            // Using the interface's own class loader finds a provider bundled with the library
            // even when the context class loader differs.
            ServiceLoader<IApsBidLoader> load = ServiceLoader.load(IApsBidLoader.class, IApsBidLoader.class.getClassLoader());
            // Only the first registered provider is used; any further ones are ignored.
            iApsBidLoader = (IApsBidLoader) CollectionsKt.firstOrNull(load);
        } catch (Throwable th) {
            WildLogger.INSTANCE.log("[Mediation] APS loader could not be instantiated", LogLevel.ERROR, th);
        }
        // A lookup failure logs both the error above and this warning.
        if (iApsBidLoader == null) {
            WildLogger.INSTANCE.log("[Mediation] APS enabled but its module is not bundled, loading MAX without an Amazon bid", LogLevel.WARNING);
        }
        return iApsBidLoader;
    }
}
