/*
 * Computes an optional bid ceiling per ad type and ad-unit key, and exposes per-key parameters. It
 * is told when mediation is resolved and records per-ad-type paid and cached ECPMs, and it also
 * observes configuration changes.
 */
package adsmanager.core.internal;

import adsmanager.core.analytics.BidCeilingParams;
import adsmanager.core.api.AdType;
import adsmanager.core.configuration.IConfigObserver;
import adsmanager.core.configuration.MediationId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IBidCeilingCalculator extends IConfigObserver {

    @Nullable
    Double calculateBidCeiling(@NotNull AdType adType, @NotNull String adUnitIdKey);

    @Nullable
    BidCeilingParams getParams(@NotNull String adUnitIdKey);

    void onMediationResolved(@NotNull MediationId id);

    void recordLatestECPMPaid(@NotNull AdType adType, double lastSessionShownCpm);

    void recordCeilingEcpmCached(@NotNull AdType adType, double cpm);
}
