package com.beltatia.platform_unity.services.purchases.legacy;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executors;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.StringBuilders;
import dorsavan.ads.UnityMessageSender;
import dorsavan.ads.VoidResult;

/**
 * The generic invoke casts all three arguments to String, so any other type throws
 * ClassCastException.
 */
final class DefaultUnityMessageSender extends AbstractFunction implements UnityMessageSender {
   public static final DefaultUnityMessageSender INSTANCE = new DefaultUnityMessageSender();

   public DefaultUnityMessageSender() {
      super(3);
   }

   @Override
   public Object invoke(Object targetClass, Object methodName, Object message) {
      invoke((String)targetClass, (String)methodName, (String)message);
      return VoidResult.INSTANCE;
   }

   public final void invoke(String targetClass, String methodName, String message) {
      // Each message is delivered to Unity from a freshly created thread
      Executors.defaultThreadFactory().newThread(() -> {
         StringBuilders.logUnitySend(targetClass, methodName, message);
         UnityPlayer.UnitySendMessage(targetClass, methodName, message);
      }).start();
   }
}
