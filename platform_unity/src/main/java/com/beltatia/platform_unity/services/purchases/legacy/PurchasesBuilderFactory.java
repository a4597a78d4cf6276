/*
 * Builds a PurchasesManagerBuilder set up for Unity. The store settings get the activity, the
 * AnalyticsWrapper instance, a UnityPurchasesListener using the default Unity sender, and the key.
 * A payload builder resolves each SKU's payload from one static map. The map is read on every
 * request, so a map installed through setCustomPayload after createBuilder still takes effect.
 */
package com.beltatia.platform_unity.services.purchases.legacy;

import android.app.Activity;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.purchases.PayloadBuilder;
import com.beltatia.platform.services.purchases.legacy.PurchasesManagerBuilder;
import com.beltatia.platform.services.purchases.legacy.PurchasesStoreSettings;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class PurchasesBuilderFactory {
   public static final PurchasesBuilderFactory INSTANCE = new PurchasesBuilderFactory();
   /**
    * Static and shared by all builders: SKU to payload, with the key "default" used as the
    * fallback; it starts empty.
    */
   private static Map<String, Map<String, String>> customPayload = new LinkedHashMap();

   private PurchasesBuilderFactory() {
   }

   public final PurchasesManagerBuilder createBuilder(Activity activity, boolean debug, String key) {
      if (debug) {
         // A false flag leaves the Logger state unchanged rather than disabling it.
         Logger.setEnabled(true);
      }

      // requireNonNull throws NullPointerException unless AnalyticsWrapper.instance was set
      // beforehand; mask 1 makes the listener use DefaultUnityMessageSender.
      return (new PurchasesManagerBuilder(new PurchasesStoreSettings(activity, Objects.requireNonNull(AnalyticsWrapper.instance), new UnityPurchasesListener(null, 1, null), key))).withPayloadBuilder(new PayloadBuilder() {
         @Override
         public Map<String, String> onPayloadRequested(String sku) {
            PurchasesBuilderFactory factory = PurchasesBuilderFactory.INSTANCE;
            Map<String, String> skuPayload = factory.getCustomPayload().get(sku);
            Map<String, String> payload = skuPayload;
            // Fall back to the "default" entry when the SKU has no payload of its own
            if (skuPayload == null) {
               payload = factory.getCustomPayload().get("default");
            }

            // Returns null when neither the SKU nor "default" is in the map.
            return payload;
         }
      });
   }

   public final Map<String, Map<String, String>> getCustomPayload() {
      return customPayload;
   }

   public final void setCustomPayload(Map<String, Map<String, String>> payload) {
      // Replaces the whole map; entries are not merged with the previous one.
      customPayload = payload;
   }
}
