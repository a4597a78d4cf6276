/*
 * Builds an XMediator adapter from the shared MediationAdapterDeps and reports X3M as the id it is
 * looked up by.
 */
package adsmanager.core.mediation.x3m;

import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.IWildMediationAdapter;
import adsmanager.core.mediation.IWildMediationAdapterFactory;
import adsmanager.core.mediation.MediationAdapterDeps;

/** Builds the XMediator adapter for MediationController's ServiceLoader lookup. */
public final class X3MMediationAdapterFactory implements IWildMediationAdapterFactory {
    private final MediationId id = MediationId.X3M;

    @Override
    public IWildMediationAdapter create(MediationAdapterDeps mediationAdapterDeps) {
        // getClass() throws NullPointerException on null deps before any adapter is built.
        mediationAdapterDeps.getClass();
        // Each dependency is read from the deps object once, in the constructor's argument order.
        return new X3MMediationAdapter(mediationAdapterDeps.getAdsConfig(), mediationAdapterDeps.getMemoryMonitor(), mediationAdapterDeps.getActivity(), mediationAdapterDeps.getAdsAnalytics(), mediationAdapterDeps.getPlatformWrapper(), mediationAdapterDeps.getMetadata());
    }

    @Override
    public MediationId getId() {
        return this.id;
    }
}
