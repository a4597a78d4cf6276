/*
 * Keeps each ad type's ECPM series in a map that lasts only as long as this object.
 */
package adsmanager.core.internal;

import adsmanager.core.api.AdType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

/** In-memory {@link EcpmUserFloorStore}. */
public final class InMemoryEcpmUserFloorStore implements EcpmUserFloorStore {
    @NotNull private final Map<AdType, List<Double>> map = new LinkedHashMap<>();

    @Override
    @NotNull public List<Double> load(@NotNull AdType adType) {
        List<Double> v = map.get(adType);
        // An ad type that was never saved loads as an empty list.
        return v == null ? CollectionsKt.emptyList() : v;
    }

    @Override
    public void save(@NotNull AdType adType, @NotNull List<Double> series) {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up in load.
        map.put(adType, series);
    }
}
