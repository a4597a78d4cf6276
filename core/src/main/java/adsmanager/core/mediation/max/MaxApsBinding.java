package adsmanager.core.mediation.max;

import adsmanager.core.configuration.MediationId;
import adsmanager.core.mediation.aps.ApsNetwork;
import adsmanager.core.mediation.aps.IApsMediationBinding;

/** Serves APS bids through AppLovin MAX; ApsController finds it through ServiceLoader. */
public final class MaxApsBinding implements IApsMediationBinding {
    @Override
    public MediationId getMediation() {
        return MediationId.MAX;
    }

    @Override
    public ApsNetwork getApsNetwork() {
        return ApsNetwork.MAX;
    }
}
