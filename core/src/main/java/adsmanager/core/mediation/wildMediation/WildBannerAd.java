package adsmanager.core.mediation.wildMediation;

import adsmanager.core.api.BannerSize;
import adsmanager.core.configuration.WildAdUnitConfig;
import adsmanager.core.mediation.WildAdInfo;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import kotlinx.coroutines.BuildersKt;


import kotlin.collections.MapsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 *
 * ==========================================
 * Banner Ad Class for Wild Mode
 * ==========================================
 *
 * This class handles banner ad functionality in Wild Mode, including loading,
 * displaying, auto-refresh, and click handling.
 */
public final class WildBannerAd {

   // SECTION: Core Views and State

   private final Context context;
   /**
    * Created once in the constructor and handed out by getBannerView; initBanner and clearAd only
    * swap its children.
    */
   private FrameLayout bannerView;



   // SECTION: Ad State

   public WildAdInfo adInfo;
   /**
    * Changed only through setLoaded and reset to false by clearAd.
    */
   private boolean isLoaded;
   public String adId;

   private final WildAdUnitConfig config;

   /**
    * Listener for banner ad events
    */
   public WildBannerAdapter listener;

    /**
     * Used only by load(). pauseAutoRefresh cancels autoRefreshScope and leaves this one
     * untouched.
     */
    private CoroutineScope scope;
    private Job autoRefreshJob = null;
    public CoroutineScope autoRefreshScope = null;

   public WildBannerAd(@NonNull WildAdUnitConfig config, @NonNull Context context) {
       this.config = config;
       this.context = context;
       this.adId = "";
       this.bannerView = new FrameLayout(context);
       this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
   }


    /**
     * Generates a mock ad ID
     */
    public String generateMockAdId() {
        return "test-ad-" + java.util.UUID.randomUUID().toString();
    }

    /**
     * Initializes the banner ad
     */
    public void initBanner(@NonNull BannerSize size) {
        // Clear any existing views
        bannerView.removeAllViews();


        // Create banner background (only once)
        WebView bannerWebView = new WebView(context);
        // clearAd finds the WebView by this tag, so the two strings must match or the WebView is
        // never destroyed.
        bannerWebView.setTag("banner_webview");
        bannerWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Configure WebView settings
        WebSettings webSettings = bannerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Set WebView background to transparent
        bannerWebView.setBackgroundColor(Color.TRANSPARENT);

        // Load the HTML content
        String htmlContent = WildHTMLAds.INSTANCE.getBannerAd(config.getAdUnitId());
        // The HTML is looked up by the configured ad unit id and loaded with no base or history
        // URL.
        bannerWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        // Add WebView to the banner FrameLayout
        bannerView.addView(bannerWebView);

        // The WebView consumes touches, so report clicks from its touch events
        bannerWebView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handleBannerClick();
            }
            return false;
        });

        // Add click handler
        bannerView.setOnClickListener(v -> handleBannerClick());
    }

    /**
     * Handles banner ad clicks
     */
    private void handleBannerClick() {
        if (adInfo != null) {
            this.getListener().onAdClicked(adInfo);
        }
    }

    /**
     * Clears the ad and resets state
     */
    public void clearAd() {
        // Clean up WebView content
        WebView webView = bannerView.findViewWithTag("banner_webview");
        // Null when initBanner never ran or clearAd already removed it.
        if (webView != null) {
            // The page is blanked before destroy. The WebView must not be used after destroy.
            webView.loadUrl("about:blank");
            webView.destroy();
        }

        // Clear the FrameLayout
        bannerView.removeAllViews();

        adInfo = null;
        isLoaded = false;
    }

    // SECTION: Auto Refresh Management
    /**
     * Pauses auto refresh for the banner
     */
    public void pauseAutoRefresh() {
        // Both fields are null-checked and then nulled, so a second call does nothing.
        Job job = autoRefreshJob;

        if (job != null) {
            job.cancel(null);
        }
        autoRefreshJob = null;

        CoroutineScope scope = autoRefreshScope;
        if (scope != null) {
            CoroutineScopeKt.cancel(scope, null);
        }
        autoRefreshScope = null;
    }

    /**
     * Replaces both auto-refresh fields with a new scope and job. pauseAutoRefresh is what clears
     * them.
     */
    public void resumeAutoRefresh() {
        pauseAutoRefresh();
        this.autoRefreshScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
        this.autoRefreshJob = BuildersKt.launch(this.autoRefreshScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> WildBannerAdCoroutinesKt.runWildBannerAutoRefresh(this, c));
    }
    // !SECTION: Auto Refresh Management

    // SECTION: Ad Loading and Display
    /**
     * Loads a new banner ad
     */
    public void load() {
        // Each call starts a separate WildBannerLoadCoroutine on the shared scope.
        BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> WildBannerAdCoroutinesKt.runWildBannerLoad(this, c));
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

    public final FrameLayout getBannerView() {
        return this.bannerView;
    }

    public final void setBannerView(@NonNull FrameLayout bannerView) {
        this.bannerView = bannerView;
    }

    public final WildBannerAdapter getListener() {
        return this.listener;
    }

    public final void setListener(@NonNull WildBannerAdapter listener) {
        this.listener = listener;
    }

    // !SECTION: Ad Loading and Display
}
