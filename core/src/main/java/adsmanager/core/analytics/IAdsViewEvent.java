/*
 * Marks ad view events, which expose AdsViewParams and a WildAdInfo besides their name and
 * parameters.
 */
package adsmanager.core.analytics;

import adsmanager.core.mediation.WildAdInfo;

public interface IAdsViewEvent extends IAnalyticsEvent {
    AdsViewParams getCommon();
    WildAdInfo getAdInfo();
}
