/*
 * Drives the application's graphics gates by launching the Unity player activity under
 * Robolectric. A device reports its deqp level as a system feature, and the launch intent's
 * "unity" extra shows whether the app appended "-force-gles". The Vulkan and hardware-acceleration
 * flags are read once per process, so a change made after a launch is not seen. Hardware
 * acceleration keeps a boot-pending sentinel in the "hw_accel_gate" preferences: an accelerated
 * player arms it and a completed boot clears it, while a sentinel already set at launch keeps the
 * window in software.
 */
package com.melvanex.games.battle.royale.free.dorsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.os.Process;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DorsavanApplicationTest {
    private final DorsavanApplication app = (DorsavanApplication) RuntimeEnvironment.getApplication();

    /**
     * A null argument leaves the "unity" extra absent, so any extra the launch carries afterwards
     * comes from the app itself.
     */
    private UnityPlayerActivity launch(String unityArgs) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (unityArgs != null) intent.putExtra("unity", unityArgs);
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
    }

    /**
     * The level is the version of the deqp system feature; without this call the app reads level
     * 0.
     */
    private void reportDeqpLevel(int level) {
        FeatureInfo feature = new FeatureInfo();
        feature.name = "android.software.vulkan.deqp.level";
        feature.version = level;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
    }

    private boolean bootPending() {
        return app.getSharedPreferences("hw_accel_gate", Context.MODE_PRIVATE).getBoolean("hw_accel_boot_pending", false);
    }

    /**
     * True only when the window's attributes carry the hardware-acceleration flag.
     */
    private static boolean accelerated(UnityPlayerActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
    }

    @Test
    public void deviceWithoutDeqpLevelIsForcedOntoGles() {
        UnityPlayerActivity activity = launch("-logFile x");

        assertEquals(0, app.getDeqpLevel());
        // The flag follows the existing arguments after one space; with empty arguments it stands
        // alone, as the flag-off test shows.
        assertEquals("-logFile x -force-gles", activity.getIntent().getStringExtra("unity"));
    }

    @Test
    public void eligibleDeviceKeepsVulkanUnlessTheFlagIsOff() {
        reportDeqpLevel(0x07E80301);
        assertTrue(app.isVulkanEligible());
        // With Vulkan kept, the app adds no "unity" extra at all, not even an empty one.
        assertNull(launch(null).getIntent().getStringExtra("unity"));

        app.setVulkanEnabled(false);
        // The flag was already read during the launch, so the later false is not seen.
        assertTrue("the flag is read once per process", app.isVulkanFlagEnabled());
    }

    @Test
    public void vulkanFlagOffForcesGlesOnAnEligibleDevice() {
        reportDeqpLevel(0x07E90101);
        app.setVulkanEnabled(false);

        assertEquals("-force-gles", launch("").getIntent().getStringExtra("unity"));
    }

    @Test
    public void hardwareAccelerationIsOffByDefaultAndReadOncePerProcess() {
        // A player launched without enabling the flag gets a software window.
        assertFalse(accelerated(launch(null)));

        app.setHardwareAccelerationEnabled(true);
        assertFalse("the flag is read once per process", app.isHardwareAccelerationFlagEnabled());
    }

    @Test
    public void enabledHardwareAccelerationAcceleratesThePlayerWindow() {
        app.setHardwareAccelerationEnabled(true);

        // The flag is set before the first launch, so this launch reads it as on.
        assertTrue(accelerated(launch(null)));
        // Starting an accelerated player arms the sentinel; marking the boot complete clears it.
        assertTrue(bootPending());
        app.markHardwareAccelerationBootCompleted();
        assertFalse(bootPending());
    }

    @Test
    public void aBootThatNeverCompletedKeepsTheWindowSoftware() {
        app.setHardwareAccelerationEnabled(true);
        // Acts as if an earlier boot armed the sentinel and never cleared it.
        app.getSharedPreferences("hw_accel_gate", Context.MODE_PRIVATE).edit().putBoolean("hw_accel_boot_pending", true).commit();

        assertFalse(accelerated(launch(null)));
        assertTrue(app.wasHardwareAccelerationSkippedAfterFailedBoot());
    }

    @Test
    public void aSecondLivePlayerKillsTheProcessAndClearsItsOwnSentinel() {
        app.setHardwareAccelerationEnabled(true);
        List<Boolean> sentinel = new ArrayList<>();
        SharedPreferences prefs = app.getSharedPreferences("hw_accel_gate", Context.MODE_PRIVATE);
        // Records each write of the sentinel in order, with its new value.
        SharedPreferences.OnSharedPreferenceChangeListener listener =
            (p, key) -> { if ("hw_accel_boot_pending".equals(key)) sentinel.add(p.getBoolean(key, false)); };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        launch(null);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second player while the first is still alive makes the app kill its process;
        // Robolectric only records the kill, so the test goes on.
        launch(null);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Armed by the first player, cleared before the kill (the host's process then lives on and arms it again).
        assertEquals(Arrays.asList(true, false, true), sentinel);
    }
}
