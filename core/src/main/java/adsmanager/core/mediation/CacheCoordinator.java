/*
 * Interface through which the mediation layer reports load triggers, unit registrations, finished
 * shows and stop to the cache logic; requestUnit is a Kotlin suspend function, so Java callers
 * pass a Continuation and get an Object back.
 */
package adsmanager.core.mediation;

import adsmanager.core.internal.LoadTrigger;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface CacheCoordinator {
    void onTrigger(final LoadTrigger loadTrigger);

    void onUnitRegistered(final IWildFullScreenAd iWildFullScreenAd);

    void onAdShowFinished(final String adUnitId, final LoadTrigger afterShowTrigger);

    void onStop();

    Object requestUnit(final String adUnitId, final LoadTrigger trigger, final Continuation<? super Unit> continuation);

    /**
     * Defaults to an empty list for implementations that keep no per-unit state.
     */
    default List<AdUnitLoadStateSnapshot> snapshots() {
        return CollectionsKt.emptyList();
    }

    final class DefaultImpls {}
}
