/*
 * Marks analytics events that carry shared AdsCommonParams besides their name and parameters.
 */
package adsmanager.core.analytics;

public interface IAdsCacheEvent extends IAnalyticsEvent {
    AdsCommonParams getCommon();
}
