/*
 * Builds a LevelPlay adapter from the shared MediationAdapterDeps and reports LEVEL_PLAY as the id
 * it is looked up by.
 */
package adsmanager.core.mediation.levelplay;

import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.IWildMediationAdapter;
import adsmanager.core.mediation.IWildMediationAdapterFactory;
import adsmanager.core.mediation.MediationAdapterDeps;

/** Builds the LevelPlay adapter for MediationController's ServiceLoader lookup. */
public final class LevelPlayMediationAdapterFactory implements IWildMediationAdapterFactory {
    private final MediationId id = MediationId.LEVEL_PLAY;

    @Override
    public IWildMediationAdapter create(MediationAdapterDeps mediationAdapterDeps) {
        // getClass() throws NullPointerException on null deps before any adapter is built.
        mediationAdapterDeps.getClass();
        // Each dependency is read from the deps object once, in the constructor's argument order.
        return new LevelPlayMediationAdapter(mediationAdapterDeps.getAdsConfig(), mediationAdapterDeps.getMemoryMonitor(), mediationAdapterDeps.getActivity(), mediationAdapterDeps.getAdsAnalytics(), mediationAdapterDeps.getPlatformWrapper(), mediationAdapterDeps.getMetadata());
    }

    @Override
    public MediationId getId() {
        return this.id;
    }
}
