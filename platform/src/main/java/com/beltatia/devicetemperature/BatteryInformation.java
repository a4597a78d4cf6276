/*
 * Reads the sticky battery broadcast through a null receiver and returns its raw temperature
 * extra, in tenths of a degree.
 */
package com.beltatia.devicetemperature;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryInformation {

  public static int getTemperature(Context context) {
    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    return intent.getIntExtra("temperature", 0);
  }
}
