/*
 * Adapts a WildBannerAd to the IWildBannerAd contract. The constructor creates the ad and
 * registers this adapter as its listener, and each load, display, click and failure event is
 * forwarded to whichever IWildBannerAdListener is currently set. startAutoRefresh and
 * stopAutoRefresh drive auto refresh, and an AtomicBoolean records whether it is on; the first
 * start performs a plain load instead of resuming refresh. A successful load records a fixed 320
 * by 50 dp creative size, and layout and bidding queries defer to the interface's default methods.
 */
package adsmanager.core.mediation.wildMediation;

import adsmanager.core.api.AdError;
import adsmanager.core.api.BannerDimensions;
import adsmanager.core.configuration.WildAdUnitConfig;
import adsmanager.core.mediation.IWildBannerAd;
import adsmanager.core.mediation.IWildBannerAdListener;
import adsmanager.core.mediation.WildAdInfo;
import adsmanager.core.mediation.aps.ApsBidOutcome;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;

/**
 * Banner adapter that wraps a WildBannerAd and forwards its events to the banner listener.
 */
public final class WildBannerAdapter implements IWildBannerAd
{
    // SECTION: Core Properties and State

    private final String adUnitId;
    /**
     * Replacing this through setConfig does not reach bannerAd, which keeps the config it was
     * given at construction.
     */
    private WildAdUnitConfig config;
    private final Activity activity;
    private final CoroutineScope scope;
    private IWildBannerAdListener listener;
    /**
     * Set true by startAutoRefresh and false by stopAutoRefresh; destroy leaves it unchanged,
     * while cleanup resets it through stopAutoRefresh.
     */
    private final AtomicBoolean autoRefreshActive;


    /**
     * Built once and never replaced; destroy and cleanup empty its view but keep this instance.
     */
    private final WildBannerAd bannerAd;

    /**
     * Flag to track if autoRefresh has been called before
     */
    private boolean isInitialLoadCalled;



    @Override
    @NotNull
    public String getAdUnitId() {
        return this.adUnitId;
    }

    public WildAdUnitConfig getConfig() {
        return this.config;
    }

    public void setConfig(@NonNull WildAdUnitConfig config) {
        this.config = config;
    }

    public CoroutineScope getScope() {
        return this.scope;
    }

    public AtomicBoolean getAutoRefreshActive$core_release() {
        return this.autoRefreshActive;
    }

    @Override
    public FrameLayout getView() {
        // The same FrameLayout is returned before and after clearAd, which only removes its child
        // views.
        return bannerAd.getBannerView();
    }

    @Override
    public void setListener(IWildBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener() {
        // Every forwarding callback null-checks the listener, so after this call events are
        // dropped silently.
        this.listener = null;
    }

    @Override
    public void load() {
            this.bannerAd.load();
    }

    @Override
    public void destroy() {
        // Clears the ad's views and state only; use cleanup to also stop refresh and drop the
        // listener.
        this.bannerAd.clearAd();
    }

    @Override
    public boolean isAutoRefreshActive()
    {
        return this.autoRefreshActive.get();
    }


    /**
     * These overrides, through getLastApsBidOutcome, defer to the interface defaults; among them
     * only getCreativeSize returns state held here.
     */
    @Override
    public double getFormatSlotWidthDp() {
        return IWildBannerAd.super.getFormatSlotWidthDp();
    }

    @Override
    public double getFormatSlotHeightDp() {
        return IWildBannerAd.super.getFormatSlotHeightDp();
    }

    @Override
    @Nullable
    public Integer adaptiveContentHeightPx() {
        return IWildBannerAd.super.adaptiveContentHeightPx();
    }

    @Override
    @Nullable
    public Integer adaptiveContentWidthPx() {
        return IWildBannerAd.super.adaptiveContentWidthPx();
    }

    @Override
    @NotNull
    public String getBannerFormatName() {
        return IWildBannerAd.super.getBannerFormatName();
    }

    @Override
    @Nullable
    public BannerDimensions getFixedSlotSize() {
        return IWildBannerAd.super.getFixedSlotSize();
    }

    @Override
    public boolean isAdaptive() {
        return IWildBannerAd.super.isAdaptive();
    }

    @Override
    @NotNull
    public Map<String, String> layoutAnalyticsParams() {
        return IWildBannerAd.super.layoutAnalyticsParams();
    }

    @Override
    public void onBannerAttached() {
        IWildBannerAd.super.onBannerAttached();
    }

    @Override
    public void onBannerDetached() {
        IWildBannerAd.super.onBannerDetached();
    }

    @Override
    public void setAdaptiveContentWidthDp(int i) {
        IWildBannerAd.super.setAdaptiveContentWidthDp(i);
    }

    @Override
    public void setBidCeiling(@Nullable Double d) {
        IWildBannerAd.super.setBidCeiling(d);
    }

    @Override
    @Nullable
    public BannerDimensions getCreativeSize() {
        // Null until the first onAdLoaded.
        return this.creativeSize;
    }

    @Override
    @Nullable
    public ApsBidOutcome getLastApsBidOutcome() {
        return IWildBannerAd.super.getLastApsBidOutcome();
    }

    /**
     * Written in onAdLoaded and read by getCreativeSize; volatile makes the write visible to
     * readers on other threads.
     */
    private volatile BannerDimensions creativeSize;

    @NotNull
    private WildBannerAd createBannerAd() {
        // Reads config and activity, so the constructor must assign both before calling this.
        final WildBannerAd result = new WildBannerAd(this.config, this.activity);
        // Routes WildBannerAd's click handling back to onAdClicked on this adapter.
        result.setListener(this);
        return result;
    }

    // SECTION: Initialization and Configuration


    /**
     * Closes this ad instance and releases all resources
     */
    public void cleanup() {
        // Cancels any running refresh job before the views are torn down.
        stopAutoRefresh();
        this.bannerAd.clearAd();

        this.listener = (IWildBannerAdListener)null;
    }


    /**
     * Called when ad loading succeeds
     *
     * @param wildAdInfo Information about the loaded ad
     */
    public void onAdLoaded(@NotNull final WildAdInfo wildAdInfo) {

        // The size does not depend on the loaded creative: it is always 320 by 50 dp combined with
        // the activity's display density.
        final BannerDimensions nominal = BannerDimensions.Companion.ofDp(
                320.0,
                50.0,
                this.activity.getResources().getDisplayMetrics().density);

        this.creativeSize = nominal;

        // Copies the field into a local first, so a removeListener between the check and the call
        // cannot turn it null.
        final IWildBannerAdListener ownerListener = this.listener;
        if (ownerListener != null) {
            ownerListener.onAdLoaded(wildAdInfo);
        }
    }

    /**
     * Called when ad fails to load
     *
     * @param adError Error information
     */
    public void onAdLoadFailed(@NotNull AdError adError) {
        final IWildBannerAdListener ownerListener = this.listener;
        if (ownerListener != null) {
            ownerListener.onAdLoadFailed(adError);
        }
    }

    /**
     * Called when ad is successfully displayed
     *
     * @param wildAdInfo Information about the displayed ad
     */
    public void onAdDisplayed(@NotNull WildAdInfo wildAdInfo) {
        final IWildBannerAdListener ownerListener = this.listener;
        if (ownerListener != null) {
            ownerListener.onAdDisplayed(wildAdInfo, false);
        }
    }

    /**
     * Called when ad is clicked by the user
     *
     * @param wildAdInfo Information about the clicked ad
     */
    public void onAdClicked(@NotNull WildAdInfo wildAdInfo) {
        final IWildBannerAdListener ownerListener = this.listener;
        if (ownerListener != null) {
            ownerListener.onAdClicked(wildAdInfo);
        }
    }

    /**
     * Called when ad fails to display
     *
     * @param wildAdInfo The ad that failed to display
     * @param adError Error information
     */
    public void onAdDisplayFailed(@NotNull WildAdInfo wildAdInfo, @NotNull AdError adError) {
        final IWildBannerAdListener ownerListener = this.listener;
        if (ownerListener != null) {
            // The listener takes the error first, so the arguments are passed in reverse order.
            ownerListener.onAdDisplayFailed(adError, wildAdInfo);
        }
    }

    @Override
    public void startAutoRefresh() {
        this.autoRefreshActive.set(true);
        // The first call only triggers a load and sets the flag. Every later call resumes refresh
        // instead, so start, stop and then start again leads to resumeAutoRefresh.
        final boolean freshInactive = !this.isInitialLoadCalled;

        if (freshInactive) {
            this.bannerAd.load();
            this.isInitialLoadCalled = true;

            return;
        } else {
            // resumeAutoRefresh cancels any existing job and scope before launching a new one, so
            // repeated starts never stack refresh loops.
            this.bannerAd.resumeAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // Pauses first, then clears the flag.
        this.bannerAd.pauseAutoRefresh();
        this.autoRefreshActive.set(false);
    }

    public WildBannerAdapter(@NonNull String adUnitId, @NonNull WildAdUnitConfig config, @NonNull Activity activity, @NonNull CoroutineScope scope) {

        this.adUnitId = adUnitId;
        this.config = config;
        this.activity = activity;
        this.scope = scope;
        this.autoRefreshActive = new AtomicBoolean(false);
        // Runs last because createBannerAd depends on config and activity being set.
        this.bannerAd = this.createBannerAd();
    }

}
