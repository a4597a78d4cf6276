/*
 * Shows one rewarded ad as HTML in a full-screen WebView inside a non-cancelable Dialog. loadAd
 * and showAd launch coroutines on a main-thread scope that hand this object to
 * RewardedAdLoaderKt.loadRewardedAd and RewardedShowContinuation. showPopupDialog builds the
 * dialog, and the page's JavaScript calls back through the AdInterface bridge registered as
 * "Android". Bridge calls move to the UI thread and then report clicks, rewards and closing to the
 * listener, with adInfo as the payload. Set the listener before showing, because showing, clicking
 * and closing use it without a null check.
 */
package adsmanager.core.mediation.wildMediation;

import adsmanager.core.configuration.WildAdUnitConfig;
import adsmanager.core.mediation.AdUnderlayController;
import adsmanager.core.mediation.WildAdInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;
import java.util.UUID;

import kotlinx.coroutines.BuildersKt;


import kotlin.collections.MapsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class WildRewardedAd {
    /**
     * Bound to the main dispatcher, so every coroutine launched by loadAd and showAd starts on the
     * UI thread.
     */
    private final CoroutineScope scope;
    private Dialog currentDialog;

    /**
     * Empty while no ad is held; clearAd resets it to empty, and showPopupDialog passes it to the
     * HTML builder.
     */
    public String adId;
    /**
     * Payload for every listener callback; closeDialog sets it to null after reporting the close.
     */
    public WildAdInfo adInfo;
    private WildAdUnitConfig config;
    private boolean isLoaded;
    private WebView currentWebView;
    public WildFullScreenAdAdapter listener;

    // Bridge exposed to the ad page's JavaScript under the name "Android".
    public final class AdInterface {
        private final String placementId;
        private final Activity activity;

        public AdInterface(String placementId, Activity activity) {
            this.placementId = placementId;
            this.activity = activity;
        }

        /**
         * JavaScript interface methods are called off the UI thread, so each bridge method posts
         * its work to the activity's UI thread before touching the dialog or listener.
         */
        @JavascriptInterface
        public final void closeAd() {
            final Activity activity = this.activity;
            final WildRewardedAd ad = WildRewardedAd.this;
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    AdInterface.invokeCloseAd(ad);
                }
            });
        }

        @JavascriptInterface
        public final void onAdClicked(int int_action) {
            final Activity activity = this.activity;
            final WildRewardedAd ad = WildRewardedAd.this;
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    AdInterface.invokeAdClicked(ad);
                }
            });
        }

        @JavascriptInterface
        public final void onRewardEarned() {
            final Activity activity = this.activity;
            final WildRewardedAd ad = WildRewardedAd.this;
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    AdInterface.invokeRewardEarned(ad);
                }
            });
        }

        public static void invokeRewardEarned(WildRewardedAd ad) {
            handleRewardEarned(ad);
        }

        public static void invokeAdClicked(WildRewardedAd ad) {
            handleAdClicked(ad);
        }

        public static void invokeCloseAd(WildRewardedAd ad) {
            handleCloseAd(ad);
        }

        private static final void handleCloseAd(WildRewardedAd ad) {
            ad.closeDialog();
        }

        /**
         * Throws NullPointerException when adInfo is null, so a click after the ad has closed
         * fails inside the posted runnable.
         */
        private static final void handleAdClicked(WildRewardedAd ad) {
            WildFullScreenAdAdapter adapter = ad.listener;
            WildAdInfo info = Objects.requireNonNull(ad.adInfo);
            adapter.onAdClicked(info);
        }

        /**
         * Unlike a click, a reward that arrives while adInfo is null is dropped without a
         * callback.
         */
        private static final void handleRewardEarned(WildRewardedAd ad) {
            WildAdInfo info = ad.adInfo;
            if (info != null) {
                ad.listener.onAdRewarded(info);
            }
        }
    }

    public WildRewardedAd(WildAdUnitConfig config) {
        this.config = config;
        this.adId = "";
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    }

    /**
     * Leaves adInfo and the listener untouched, so closeDialog can still report the closed ad
     * after calling this.
     */
    public final void clearAd() {
        Dialog currentDialog = this.currentDialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        this.currentDialog = null;
        this.currentWebView = null;
        this.isLoaded = false;
        this.adId = "";
    }

    /**
     * Blanks the page and detaches the bridge before dismissing, so the page can no longer call
     * back. It then reports onAdClosed with adInfo and clears it; a second close with adInfo
     * already null throws NullPointerException.
     */
    private final void closeDialog() {
        WebView currentWebView = this.currentWebView;
        if (currentWebView != null) {
            currentWebView.loadUrl("about:blank");
            currentWebView.removeJavascriptInterface("Android");
        }

        this.clearAd();
        WildFullScreenAdAdapter listener = this.listener;
        listener.onAdClosed(Objects.requireNonNull(this.adInfo));
        this.adInfo = null;
    }

    /**
     * Result is "test-ad-" followed by a random 36-character UUID string.
     */
    public final String generateMockAdId() {
        return "test-ad-" + UUID.randomUUID();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void showPopupDialog(String placementId, Activity activity, boolean adType) {
        // Prefers the activity tracked by AdUnderlayController and falls back to the caller's; the
        // bridge still posts to the caller's activity.
        Activity activeActivity = AdUnderlayController.Companion.getActiveActivity();
        if (activeActivity == null) activeActivity = activity;

        WebView webView = new WebView(activeActivity);
        // The WebView fills the dialog.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on because the ad page drives the bridge calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(2);
        // Cache and history are cleared so each show starts from freshly loaded markup.
        webView.clearCache(true);
        webView.clearHistory();
        webView.addJavascriptInterface(new WildRewardedAd.AdInterface(placementId, activity), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        this.currentWebView = webView;
        Dialog dialog = new Dialog(activeActivity, 16973834);
        dialog.setContentView(webView);
        // Back presses cannot cancel the dialog, so closing goes through the bridge's closeAd or
        // through clearAd.
        dialog.setCancelable(false);
        this.currentDialog = dialog;
        // adType true picks the playable page and false the non-playable one; both embed adId.
        String html = adType ? WildHTMLAds.INSTANCE.getPlayableRewardedAd(this.adId) : WildHTMLAds.INSTANCE.getNonPlayableRewardedAd(this.adId);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        dialog.show();
        WildFullScreenAdAdapter listener = this.listener;
        // onAdDisplayed fires right after show and throws NullPointerException if adInfo is null.
        listener.onAdDisplayed(Objects.requireNonNull(this.adInfo));
    }

    public final WildAdUnitConfig getConfig() {
        return this.config;
    }

    public final boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Returns at once; loading continues in the coroutine, which receives this instance.
     */
    public final void loadAd() {
        BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> RewardedAdLoaderKt.loadRewardedAd(this, c));
    }

    public final void setConfig(WildAdUnitConfig config) {
        this.config = config;
    }

    public final void setListener(WildFullScreenAdAdapter adapter) {
        this.listener = adapter;
    }

    public final void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns at once; the coroutine gets this instance plus the placement and activity.
     */
    public final void showAd(String placementId, Activity activity) {
        BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new RewardedShowContinuation(this, placementId, activity).invoke(c));
    }
}
