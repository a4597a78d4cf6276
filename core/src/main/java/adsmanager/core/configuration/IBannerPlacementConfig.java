package adsmanager.core.configuration;

import adsmanager.core.api.BannerAutoPosition;
import adsmanager.core.api.BannerSpanFamily;

/**
 * Configuration for banner placements.
 */
public interface IBannerPlacementConfig {

    /**
     * All getters return primitives or required objects. Unlike the nullable full-screen config,
     * no boolean or double setting here can be absent.
     */
    boolean getEnabled();

    boolean getEnabledForPayingUser();

    boolean getEnabledOnFirstSession();

    boolean getEnableAutomaticDisplay();

    BannerAutoPosition getAutomaticPosition();

    boolean getAvoidTappableInsets();

    boolean getPauseAutoRefreshDuringFullScreenAds();

    BannerSpanFamily getFullEdgeSpanFamily();

    double getBannerEdgeGap();

    double getBannerHeightDp();

    double getSideBannerEdgeGap();

    double getCornerWidthCapFraction();
}
