/*
 * Captures per-session banner, interstitial and rewarded view counts, the time since the last
 * impressions and user consent, then flattens them into a string map of named parameters.
 */
package adsmanager.core.analytics

import adsmanager.core.api.AdType
import adsmanager.core.internal.utils.ConsentManager
import adsmanager.core.mediation.ImpressionSessionTracker

data class SessionViewStats(
    val millisecondsSinceSessionLastImpression: Long,
    val millisecondsSinceSessionLastVideoImpression: Long,
    val sessionBannerViews: Int,
    val sessionInterstitialViews: Int,
    val sessionRewardedViews: Int,
    val userConsent: Boolean,
) {
    /**
     * Rebuilt on every access. Values use toString, so consent becomes "true" or "false".
     * session_video_views is derived as interstitial plus rewarded views, so 2 and 3 give "5".
     */
    val dictionary: Map<String, String>
        get() = mapOf(
            Pair("milliseconds_since_session_last_impression", millisecondsSinceSessionLastImpression.toString()),
            Pair("milliseconds_since_session_last_video_impression", millisecondsSinceSessionLastVideoImpression.toString()),
            Pair("session_banner_views", sessionBannerViews.toString()),
            Pair("session_interstitial_views", sessionInterstitialViews.toString()),
            Pair("session_rewarded_views", sessionRewardedViews.toString()),
            Pair("session_video_views", (sessionInterstitialViews + sessionRewardedViews).toString()),
            Pair("user_consent", userConsent.toString()),
        )

    companion object {
        // Only the time since the last impression depends on adType. The video gap and all three
        // counts are read the same way for any type, each by its own call to
        // ImpressionSessionTracker.INSTANCE when capture runs.
        fun capture(adType: AdType): SessionViewStats = SessionViewStats(
            millisecondsSinceSessionLastImpression = ImpressionSessionTracker.INSTANCE.millisecondsSinceSessionLastImpression(adType),
            millisecondsSinceSessionLastVideoImpression = ImpressionSessionTracker.INSTANCE.millisecondsSinceSessionLastVideoImpression(),
            sessionBannerViews = ImpressionSessionTracker.INSTANCE.sessionViewCount(AdType.BANNER),
            sessionInterstitialViews = ImpressionSessionTracker.INSTANCE.sessionViewCount(AdType.INTERSTITIAL),
            sessionRewardedViews = ImpressionSessionTracker.INSTANCE.sessionViewCount(AdType.REWARDED),
            userConsent = ConsentManager.userConsent
        )
    }
}
