/*
 * Builds the HTML strings the test mediation renders: a banner and three full-screen pages that
 * share one template and differ in title, buttons and background.
 */
package adsmanager.core.mediation.wildMediation

/**
 * The pages of the HTML test mediation. Each shows the ad unit id; buttons call the page's
 * `Android` bridge: `onAdClicked(position)`, `closeAd()` and, on rewarded pages, `onRewardEarned()`.
 */
object WildHTMLAds {
    /**
     * Only the ad unit id is escaped; title, body and background go in as given, and each caller
     * here passes literals for them.
     */
    private fun page(title: String, adUnitId: String, body: String, background: String): String = """
        <!DOCTYPE html>
        <html><head><meta name="viewport" content="width=device-width, initial-scale=1">
        <style>
          body { margin: 0; font-family: sans-serif; background: $background; color: #ffffff; text-align: center; }
          button { font-size: 18px; margin: 8px; padding: 10px 18px; border: 0; border-radius: 6px; }
          .cta { background: #2e7d32; color: #ffffff; }
          .close { background: #eeeeee; color: #222222; }
        </style></head>
        <body><h2>$title</h2><p>${adUnitId.htmlEscaped()}</p>$body</body></html>
    """.trimIndent()

    /**
     * The ampersand is replaced first so the entities added by later replacements aren't escaped
     * again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private fun String.htmlEscaped(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * The whole banner body is the click target and reports position 0; it has no close button.
     */
    fun getBannerAd(adUnitId: String): String = """
        <!DOCTYPE html>
        <html><body style="margin:0;background:#1565c0;color:#ffffff;font-family:sans-serif;text-align:center"
          onclick="Android.onAdClicked(0)"><b>Test banner</b> ${adUnitId.htmlEscaped()}</body></html>
    """.trimIndent()

    fun getInterstitialAd(adUnitId: String): String = page(
        "Test interstitial", adUnitId,
        """<button class="cta" onclick="Android.onAdClicked(0)">Learn more</button>
           <button class="close" onclick="Android.closeAd()">Close</button>""",
        "#37474f",
    )

    /**
     * One tap on the target both reports a click at position 1 and earns the reward.
     */
    fun getPlayableRewardedAd(adUnitId: String): String = page(
        "Test playable rewarded ad", adUnitId,
        """<p>Tap the target to win the reward.</p>
           <button class="cta" onclick="Android.onAdClicked(1); Android.onRewardEarned()">Target</button>
           <button class="close" onclick="Android.closeAd()">Close</button>""",
        "#4a148c",
    )

    /**
     * Clicking and earning are separate buttons here, so the reward can be claimed without any
     * click.
     */
    fun getNonPlayableRewardedAd(adUnitId: String): String = page(
        "Test rewarded ad", adUnitId,
        """<button class="cta" onclick="Android.onAdClicked(0)">Learn more</button>
           <button class="cta" onclick="Android.onRewardEarned()">Claim reward</button>
           <button class="close" onclick="Android.closeAd()">Close</button>""",
        "#6a1b9a",
    )
}
