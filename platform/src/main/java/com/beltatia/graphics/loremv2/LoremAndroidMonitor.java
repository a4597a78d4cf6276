/*
 * Tracks device health in one six-slot float array: battery temperature in degrees from the
 * battery broadcast, and counts of memory-trim callbacks grouped by level. The constructor zeroes
 * the array, marks the thermal slot as NaN, and registers this object for component callbacks and
 * for the battery broadcast. Registering for that sticky broadcast delivers its current intent at
 * once, so the temperature fills in early. getMetrics hands out the live array, so readers see
 * later updates in place.
 */
package com.beltatia.graphics.loremv2;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;

public class LoremAndroidMonitor extends BroadcastReceiver implements ComponentCallbacks2 {
   protected static final int BATTERY_TEMPERATURE = 0;
   protected static final int THERMAL_STATUS = 1;
   protected static final int RUNNING_LOW_EVENT_COUNT = 2;
   protected static final int RUNNING_MODERATE_EVENT_COUNT = 3;
   protected static final int RUNNING_CRITICAL_EVENT_COUNT = 4;
   protected static final int BACKGROUND_EVENT_COUNT = 5;
   /**
    * Indexed only by the six constants above; each counter slot grows by 1.0 per matching
    * callback.
    */
   protected float[] metrics;

   public static LoremAndroidMonitor createMonitor(Context context) {
      return new LoremAndroidMonitor(context);
   }

   public LoremAndroidMonitor(Context context) {
      this.metrics = new float[6];

      for (int i = 0; i < this.metrics.length; ++i) {
         this.metrics[i] = 0.0F;
      }

      context.registerComponentCallbacks(this);
      // NaN marks the thermal status as unknown; no method in this class writes this slot
      // afterwards.
      this.metrics[THERMAL_STATUS] = Float.NaN;
      context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // The battery temperature extra is reported in tenths of a degree
      this.metrics[BATTERY_TEMPERATURE] = 0.1F * (float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
   }

   @Override
   public void onTrimMemory(int level) {
      // TRIM_MEMORY_UI_HIDDEN and every other level count as background.
      switch (level) {
         case TRIM_MEMORY_RUNNING_LOW:
            this.metrics[RUNNING_LOW_EVENT_COUNT] += 1.0F;
            break;
         case TRIM_MEMORY_RUNNING_CRITICAL:
            this.metrics[RUNNING_CRITICAL_EVENT_COUNT] += 1.0F;
            break;
         case TRIM_MEMORY_UI_HIDDEN:
         default:
            this.metrics[BACKGROUND_EVENT_COUNT] += 1.0F;
            break;
         case TRIM_MEMORY_RUNNING_MODERATE:
            this.metrics[RUNNING_MODERATE_EVENT_COUNT] += 1.0F;
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
   }

   @Override
   public void onLowMemory() {
   }

   /**
    * Returns the same array on every call, not a copy.
    */
   public float[] getMetrics() {
      return this.metrics;
   }
}
