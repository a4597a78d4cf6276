package adsmanager.core.mediation;

import adsmanager.core.internal.LoadTrigger;

import java.util.List;

import dorsavan.host.EmptyListValue;
import dorsavan.host.SuspendContinuation;
import dorsavan.host.UnitValue;

/**
 * This coordinates ad-unit loading around load triggers, registrations, finished shows and stop.
 */
public interface CacheCoordinator {
    void onTrigger(final LoadTrigger loadTrigger);

    void onUnitRegistered(final IWildFullScreenAd iWildFullScreenAd);

    void onAdShowFinished(final String adUnitId, final LoadTrigger afterShowTrigger);

    void onStop();

    Object requestUnit(final String adUnitId, final LoadTrigger trigger, final SuspendContinuation<? super UnitValue> continuation);

    /**
     * By default there are no per-unit load-state snapshots.
     */
    default List<AdUnitLoadStateSnapshot> snapshots() {
        return EmptyListValue.INSTANCE;
    }

    final class DefaultImpls {}
}
