/*
 * Loads and shows a full-screen WebView ad. loadAd and showAd each launch a coroutine on a
 * main-thread scope. showPopupDialog builds a non-cancelable full-screen Dialog whose WebView
 * exposes an "Android" JavaScript bridge. The page calls closeAd to tear the dialog down through
 * closeDialog and clearAd, and onAdClicked to report a click. Display, click and close events all
 * go to listener, which must be set before an ad is shown.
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

import androidx.annotation.NonNull;

import kotlinx.coroutines.BuildersKt;


import kotlin.collections.MapsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 *
 * Handles interstitial (fullscreen) ad functionality in Wild Mode, including
 * loading, displaying, and event handling.
 */
public final class WildInterstitialAd {

    private final CoroutineScope scope;
    /**
     * Current WebView instance showing the ad
     */
    private WebView currentWebView;
    /**
     * Current dialog instance for fullscreen display
     */
    private Dialog currentDialog;
    private boolean isLoaded;
    private WildAdUnitConfig config;

    public WildAdInfo adInfo;
    public String adId;

    /**
     * Listener for full-screen ad events (user interaction/lifecycle)
     */
    public WildFullScreenAdAdapter listener;

    /**
     * JavaScript interface for WebView communication
     */
    public final class AdInterface {
        /**
         * Both bridge methods hop to the UI thread with runOnUiThread, because WebView invokes
         * JavaScript interface methods off the main thread.
         */
        private final String placementId;
        private final Activity activity;

        public AdInterface(@NonNull String placementId, @NonNull Activity activity) {
            this.placementId = placementId;
            this.activity = activity;

        }


        /**
         * Called from the page to close the ad
         */
        @JavascriptInterface
        public final void closeAd() {
            activity.runOnUiThread(() -> {
                closeDialog();
            });
        }

        /**
         * Called when user clicks the ad
         */
        @JavascriptInterface
        public final void onAdClicked(int position) {
            activity.runOnUiThread(() -> {
                // Reports the adInfo held at the moment the task runs.
                listener.onAdClicked(adInfo);
            });
        }
    }

    /**
     * Closes the dialog and notifies the listener
     */
    private void closeDialog() {
        // Clean up WebView resources
        if (currentWebView != null) {
            // Blanks the page and removes the bridge before the dialog is dismissed, so the page
            // can no longer call back into this object.
            currentWebView.loadUrl("about:blank");
            currentWebView.removeJavascriptInterface("Android");
        }

        // Clear all views
        clearAd();

        // adInfo is passed to the listener before it is cleared; clearAd does not touch adInfo, so
        // this order keeps it available.
        this.listener.onAdClosed(this.adInfo);
        this.adInfo = null;
    }



    /**
     * No listener is set here; WildInterstitialAdapter's constructor sets one.
     */
    public WildInterstitialAd(@NonNull WildAdUnitConfig config) {
        this.config = config;
        this.adId = "";
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    }


    /**
     * Generates a mock ad ID
     */
    public String generateMockAdId() {
        // Yields "test-ad-" followed by a random 36-character UUID string.
        return "test-ad-" + java.util.UUID.randomUUID().toString();
    }

    /**
     * Clears the ad and resets state
     */
    public void clearAd() {
        // Clean up WebView resources
        if (currentDialog != null) {

            // Dismisses only if a dialog is showing; clearing isLoaded makes the adapter report
            // not ready.
            currentDialog.dismiss();
        }
        currentDialog = null;

        currentWebView = null;

        isLoaded = false;

        adId = "";
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void showPopupDialog(String adPlacement, Activity activity) {

        // Prefers the activity AdUnderlayController reports as active, falling back to the
        // caller's; the bridge below still receives the caller's activity.
        Activity currentActivity = AdUnderlayController.Companion.getActiveActivity();
        if (currentActivity == null) {
            currentActivity = activity;
        }

        WebView webView = new WebView(currentActivity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Clear any existing cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE, this makes each show start from freshly loaded content.
        webView.clearCache(true);
        webView.clearHistory();

        webView.addJavascriptInterface(new AdInterface(adPlacement, activity), "Android");

        // Setting a WebViewClient keeps any navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        currentWebView = webView;


        // Create and show dialog with the WebView
        Dialog dialog = new Dialog(currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // The back key cannot dismiss the dialog; it closes through the page's closeAd or through
        // clearAd.
        dialog.setCancelable(false);
        currentDialog = dialog;

        // Load the HTML content
        String htmlContent = WildHTMLAds.INSTANCE.getInterstitialAd(adId);
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        dialog.show();

        // Reported right after show(), without waiting for the page to finish loading.
        this.listener.onAdDisplayed(this.adInfo);
    }

    // SECTION: Public Interface Methods
    /**
     * Loads a new interstitial ad
     */
    public void loadAd() {
        // Returns immediately; the outcome arrives later through the launched coroutine.
        BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> WildInterstitialLoadCoroutineKt.runWildInterstitialLoad(this, c));
    }

    /**
     * Shows the interstitial ad
     */
    public void showAd(@NonNull String adPlacement, @NonNull Activity activity) {

        BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> WildInterstitialShowCoroutineKt.runWildInterstitialShow(this, adPlacement, activity, c));
    }

    public final boolean isLoaded() {
        return this.isLoaded;
    }

    public final void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public final WildAdUnitConfig getConfig() {
        return this.config;
    }

    public final void setConfig(@NonNull WildAdUnitConfig config) {
        this.config = config;
    }

    public final void setListener(@NonNull WildFullScreenAdAdapter listener) {
        this.listener = listener;
    }

}
