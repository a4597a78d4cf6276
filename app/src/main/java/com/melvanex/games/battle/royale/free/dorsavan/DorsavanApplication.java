package com.melvanex.games.battle.royale.free.dorsavan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Lifecycle hook that decides once per process whether Unity is forced onto GLES and whether the
 * player window is hardware accelerated.
 */
public class DorsavanApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS = "vulkan_gate";
    private static final String KEY_ENABLED = "vulkan_enabled";
    private static final String FORCE_GLES = "-force-gles";
    private static final String UNITY_CMDLINE_EXTRA = "unity";
    private static final String DEQP_FEATURE = "android.software.vulkan.deqp.level";
    /**
     * Compared with >=, so any later level qualifies. A device without the feature reads 0 and
     * never does.
     */
    private static final int DEQP_LEVEL_2024_03_01 = 0x07E80301;
    private static final String VULKAN_TAG = "VulkanGate";
    // Second consent gate. Defaults OFF; onActivityCreated adds FLAG_HARDWARE_ACCELERATED only when it is on.
    private static final String HW_ACCEL_PREFS = "hw_accel_gate";
    private static final String KEY_HW_ACCEL_ENABLED = "hw_accel_enabled";
    // Set true just before the hardware-accelerated window is requested and cleared by
    // markHardwareAccelerationBootCompleted. If it is still set at the next launch, the previous
    // hardware-accelerated boot did not complete and the gate falls back to the software window.
    private static final String KEY_HW_ACCEL_BOOT_PENDING = "hw_accel_boot_pending";
    private static final String HW_ACCEL_TAG = "HwAccelGate";
    private static final String RESTART_TAG = "ActivityRestart";

    // Cached read. -1 == not yet read. 0 == probed and missing. > 0 == deqp patch level.
    private int _deqpLevel = -1;

    // Flag cached separately. On a fresh install the key is absent, so it reads the default (true);
    // we detect that the flag was never persisted to log "defaulted".
    private boolean _launchFlagRead;
    private boolean _launchFlagEnabled;
    private boolean _launchFlagDefaulted;
    private boolean _graphicsApiSelected;

    // Live player activity, or null once it is destroyed. Backs the duplicate-instance kill below.
    private Activity _livePlayerActivity;

    // True once this process has armed the boot-pending sentinel.
    private volatile boolean _hwAccelBootPendingSet;

    // Hardware acceleration flag cached. _hwAccelSkippedAfterFailedBoot is true when the consent flag was on
    // but a prior hardware-accelerated boot did not complete, so the window stays software-rendered this launch.
    private boolean _hwAccelFlagRead;
    private boolean _hwAccelFlagEnabled;
    private boolean _hwAccelSkippedAfterFailedBoot;

    public int getDeqpLevel() {
        // A missing feature caches 0, so the feature list is scanned at most once per process.
        if (_deqpLevel < 0) _deqpLevel = readDeqpLevel();
        return _deqpLevel;
    }

    public boolean isVulkanEligible() {
        return getDeqpLevel() >= DEQP_LEVEL_2024_03_01;
    }

    public boolean isVulkanFlagEnabled() {
        readLaunchFlag();
        return _launchFlagEnabled;
    }

    public void setVulkanEnabled(boolean enabled) {
        // The launch flag is cached on first read, so the new value is honoured only in a new
        // process.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
        Log.i(VULKAN_TAG, KEY_ENABLED + "=" + enabled);
    }

    // The flag is cached on first read, so a new value only takes effect in a new process.
    public void setHardwareAccelerationEnabled(boolean enabled) {
        getSharedPreferences(HW_ACCEL_PREFS, MODE_PRIVATE).edit().putBoolean(KEY_HW_ACCEL_ENABLED, enabled).apply();
        Log.i(HW_ACCEL_TAG, KEY_HW_ACCEL_ENABLED + "=" + enabled);
    }

    /**
     * The read-once flag gives one decision per process, even after the stored consent or sentinel
     * changes later.
     */
    public synchronized boolean isHardwareAccelerationFlagEnabled() {
        if (!_hwAccelFlagRead) {
            android.content.SharedPreferences prefs = getSharedPreferences(HW_ACCEL_PREFS, MODE_PRIVATE);
            boolean on = prefs.getBoolean(KEY_HW_ACCEL_ENABLED, false);
            // A pending sentinel still set at the next launch means the previous hardware-accelerated
            // boot never reached markHardwareAccelerationBootCompleted. Fail closed to the software window.
            _hwAccelSkippedAfterFailedBoot = on && prefs.getBoolean(KEY_HW_ACCEL_BOOT_PENDING, false);
            _hwAccelFlagEnabled = on && !_hwAccelSkippedAfterFailedBoot;
            _hwAccelFlagRead = true;
        }
        return _hwAccelFlagEnabled;
    }

    public boolean wasHardwareAccelerationSkippedAfterFailedBoot() {
        isHardwareAccelerationFlagEnabled();
        return _hwAccelSkippedAfterFailedBoot;
    }

    // Clears the crash sentinel so subsequent hardware-accelerated launches are trusted.
    public void markHardwareAccelerationBootCompleted() {
        getSharedPreferences(HW_ACCEL_PREFS, MODE_PRIVATE).edit().putBoolean(KEY_HW_ACCEL_BOOT_PENDING, false).apply();
    }

    private int readDeqpLevel() {
        // Pure Android-API gate: no vendor whitelist.
        PackageManager pm = getPackageManager();
        if (pm == null) return 0;
        FeatureInfo[] fis = pm.getSystemAvailableFeatures();
        if (fis == null) return 0;
        for (FeatureInfo fi : fis) {
            // The first matching feature's version is used.
            if (DEQP_FEATURE.equals(fi.name)) return fi.version;
        }
        return 0;
    }

    private synchronized void readLaunchFlag() {
        if (_launchFlagRead) return;
        android.content.SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // This must be checked separately, because getBoolean returns the default true for a
        // missing key and cannot tell absent from a stored true.
        _launchFlagDefaulted = !prefs.contains(KEY_ENABLED);
        _launchFlagEnabled = prefs.getBoolean(KEY_ENABLED, true);
        _launchFlagRead = true;
    }

    // Inject-or-not: if Vulkan is unavailable (enabled=false OR device not Vulkan-eligible), append
    // "-force-gles" to UnityPlayerActivity's command line so Unity runs the GLES3 path. If it is
    // available, append nothing.
    private void selectGraphicsApi(Activity activity) {
        if (_graphicsApiSelected) return;
        if (!(activity instanceof UnityPlayerActivity)) return;
        // The flag is set before the checks, so a gate that throws is not retried on the second
        // lifecycle callback.
        _graphicsApiSelected = true;
        boolean available = false;
        boolean eligible = false;
        int deqp = 0;
        boolean enabled = false;
        boolean defaulted = false;
        try {
            enabled = isVulkanFlagEnabled();
            defaulted = _launchFlagDefaulted;
            deqp = getDeqpLevel();
            eligible = deqp >= DEQP_LEVEL_2024_03_01;
            available = enabled && eligible;
        } catch (Throwable t) {
            Log.w(VULKAN_TAG, "gate failed; forcing OpenGLES3", t);
        }
        if (!available) {
            try {
                appendUnityArg(activity, FORCE_GLES);
            } catch (Throwable t) {
                Log.w(VULKAN_TAG, "could not force OpenGLES3", t);
            }
        }
        Log.i(VULKAN_TAG, "flag=" + enabled + " defaulted=" + defaulted + " deqp=" + deqp
            + " required=" + DEQP_LEVEL_2024_03_01 + " vulkan=" + available);
    }

    private static void appendUnityArg(Activity activity, String arg) {
        Intent intent = activity.getIntent();
        if (intent == null) return;
        String existing = intent.getStringExtra(UNITY_CMDLINE_EXTRA);
        // Existing "-a" becomes "-a -force-gles". A null or empty extra becomes "-force-gles".
        String merged = (existing == null || existing.isEmpty()) ? arg : existing + " " + arg;
        intent.putExtra(UNITY_CMDLINE_EXTRA, merged);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the gates below run.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // The kill check runs first. _livePlayerActivity is set only in onActivityCreated, so
        // while a second instance is pre-created it still points at the first.
        if (activity instanceof UnityPlayerActivity) killIfPlayerAlreadyLive(activity);
        selectGraphicsApi(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // onActivityPreCreated is called only on API 29 and later. This call covers older
        // versions, and the once-only flag stops a second run.
        selectGraphicsApi(activity);
        // Guarded like selectGraphicsApi: a setup failure here must never crash startup.
        if (activity instanceof UnityPlayerActivity) {
            _livePlayerActivity = activity;
            enableHardwareAccelerationIfFlagged(activity);
        }
    }

    @Override public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only for the same instance, so destroying an older player does
        // not forget a newer live one.
        if (_livePlayerActivity == activity) _livePlayerActivity = null;
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    private void enableHardwareAccelerationIfFlagged(Activity activity) {
        try {
            boolean enable = isHardwareAccelerationFlagEnabled();
            if (enable) {
                // Arm the crash sentinel BEFORE requesting the hardware-accelerated window, so a death
                // before mark completes is visible at the next launch. commit() writes it synchronously.
                getSharedPreferences(HW_ACCEL_PREFS, MODE_PRIVATE).edit()
                    .putBoolean(KEY_HW_ACCEL_BOOT_PENDING, true).commit();
                // This records that the sentinel was armed here. The kill path then clears only a
                // sentinel armed by this process, and one left by an earlier failed boot stays
                // set.
                _hwAccelBootPendingSet = true;
                activity.getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            Log.i(HW_ACCEL_TAG, "flag=" + enable + " skippedAfterFailedBoot="
                + _hwAccelSkippedAfterFailedBoot);
        } catch (Throwable t) {
            Log.w(HW_ACCEL_TAG, "gate failed; keeping the software-rendered window", t);
        }
    }

    // If UnityPlayerActivity is recreated while another instance is still live, end the process
    // so the next launch is a clean cold start with a single player instance.
    private void killIfPlayerAlreadyLive(Activity activity) {
        if (_livePlayerActivity == null || _livePlayerActivity == activity) return;
        // The process is about to be torn down deliberately. Do NOT leave the sentinel armed for a
        // death we chose: it would falsely disable hardware acceleration on the next launch.
        Log.w(RESTART_TAG, "UnityPlayerActivity recreated while a player is still live;"
            + " killing the process for a clean cold start");
        if (_hwAccelBootPendingSet) {
            getSharedPreferences(HW_ACCEL_PREFS, MODE_PRIVATE).edit()
                .putBoolean(KEY_HW_ACCEL_BOOT_PENDING, false).commit();
        }
        Process.killProcess(Process.myPid());
    }
}
