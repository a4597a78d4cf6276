/*
 * Supplies the MAX mediation under MediationId.MAX. Each create call builds a new
 * MaxMediationAdapter from the shared MediationAdapterDeps, passing its config, memory monitor,
 * activity, analytics, platform wrapper, APS controller and telemetry in constructor order.
 */
package adsmanager.core.mediation.max;

import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.IWildMediationAdapter;
import adsmanager.core.mediation.IWildMediationAdapterFactory;
import adsmanager.core.mediation.MediationAdapterDeps;

public final class MaxMediationAdapterFactory implements IWildMediationAdapterFactory {
    private final MediationId id = MediationId.MAX;

    @Override
    public IWildMediationAdapter create(MediationAdapterDeps mediationAdapterDeps) {
        mediationAdapterDeps.getClass();
        return new MaxMediationAdapter(mediationAdapterDeps.getAdsConfig(), mediationAdapterDeps.getMemoryMonitor(), mediationAdapterDeps.getActivity(), mediationAdapterDeps.getAdsAnalytics(), mediationAdapterDeps.getPlatformWrapper(), mediationAdapterDeps.getApsController(), mediationAdapterDeps.getTelemetry());
    }

    @Override
    public MediationId getId() {
        return this.id;
    }
}
