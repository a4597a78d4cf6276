package adsmanager.core.mediation;

import adsmanager.core.api.BannerDimensions;
import adsmanager.core.mediation.aps.ApsBidOutcome;

import android.view.ViewGroup;

import java.util.Map;

import kotlin.collections.MapsKt;

public interface IWildBannerAd {
    String getAdUnitId();

    ViewGroup getView();

    BannerDimensions getCreativeSize();

    void load();

    void startAutoRefresh();

    void stopAutoRefresh();

    boolean isAutoRefreshActive();

    void setListener(IWildBannerAdListener iWildBannerAdListener);

    void removeListener();

    void destroy();

    final class DefaultImpls {}

    /**
     * The defaults describe a fixed, non-adaptive 320 x 50 dp banner with no adaptive pixel sizes,
     * no fixed slot size, no APS outcome and no-op hooks. Other formats override them.
     */
    default String getBannerFormatName() {
        return "BANNER";
    }

    default boolean isAdaptive() {
        return false;
    }

    default double getFormatSlotWidthDp() {
        return 320.0;
    }

    default double getFormatSlotHeightDp() {
        return 50.0;
    }

    default BannerDimensions getFixedSlotSize() {
        return null;
    }

    default Integer adaptiveContentWidthPx() {
        return null;
    }

    default Integer adaptiveContentHeightPx() {
        return null;
    }

    default Map<String, String> layoutAnalyticsParams() {
        return MapsKt.emptyMap();
    }

    default void setAdaptiveContentWidthDp(final int widthDp) {
    }

    default void onBannerAttached() {
    }

    default void onBannerDetached() {
    }

    default ApsBidOutcome getLastApsBidOutcome() {
        return null;
    }

    default void setBidCeiling(final Double bidCeilingUsd) {
    }
}
