/*
 * Assembles a PurchasesManagerBuilder for the Unity bridge and holds the custom payload map that
 * its payload builder reads. createBuilder checks its required arguments and may enable logging.
 * It then packs the activity, analytics, a Unity listener, identification, networking, telemetry
 * and a device id supplier into store settings, and attaches a payload builder. That builder reads
 * customPayload on every request, so a later setCustomPayload changes the payloads even for
 * builders already created.
 */
package com.beltatia.platform_unity.services.purchases;

import android.app.Activity;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.services.purchases.PayloadBuilder;
import com.beltatia.platform.services.purchases.PurchasesManagerBuilder;
import com.beltatia.platform.services.purchases.PurchasesStoreSettings;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;
import com.beltatia.platform_unity.services.telemetry.PlatformTelemetryUnityBridge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class PurchasesBuilderFactory {
   /**
    * Keyed by order id, with a "default" entry used as the fallback; it starts empty, so lookups
    * return null until entries are added or the map is replaced.
    */
   private static Map<String, Map<String, String>> customPayload = (Map)(new LinkedHashMap());
   public static final PurchasesBuilderFactory INSTANCE = new PurchasesBuilderFactory();

   private PurchasesBuilderFactory() {
   }

   public final PurchasesManagerBuilder createBuilder(Activity activity, boolean enableLogging, String deviceId, Identification identification, Networking networking) {
            activity.getClass();
            deviceId.getClass();
            identification.getClass();
            networking.getClass();
            // Logging is only switched on here, never off, so passing false keeps whatever state
            // was set before.
            if(enableLogging) {
               Logger.setEnabled(true);
            }

            // AnalyticsWrapper.instance must already be set, or requireNonNull throws
            // NullPointerException and no builder is returned.
            PurchasesStoreSettings storeSettings = new PurchasesStoreSettings(
                    activity,
                    Objects.requireNonNull(AnalyticsWrapper.instance),
                    new UnityPurchasesListener(null, 1, null),
                    identification,
                    networking,
                    PlatformTelemetryUnityBridge.INSTANCE.getTelemetry(),
                    new PurchasesBuilderFactory$createBuilder$1(deviceId)
            );
            PayloadBuilder payloadBuilder = new PurchasesBuilderFactory$createBuilder$2();
            return new PurchasesManagerBuilder(storeSettings).withPayloadBuilder(payloadBuilder);
   }

   public final Map<String, Map<String, String>> getCustomPayload() {
      return customPayload;
   }

   public final void setCustomPayload(Map<String, Map<String, String>> customPayloadList) {
      customPayloadList.getClass();
      customPayload = customPayloadList;
   }
}
