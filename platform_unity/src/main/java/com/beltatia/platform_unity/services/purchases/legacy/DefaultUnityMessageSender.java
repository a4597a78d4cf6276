/*
 * Logs each message, then delivers it to a named Unity object's method through
 * UnityPlayer.UnitySendMessage. The untyped three-argument invoke casts its arguments to String
 * and forwards them to the typed overload. Because each call starts its own thread, invoke returns
 * before delivery, and two messages may reach Unity in either order.
 */
package com.beltatia.platform_unity.services.purchases.legacy;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import com.eldatec.libs.core.Logger;

final class DefaultUnityMessageSender extends Lambda implements Function3 {
   /**
    * Shared sender that UnityPurchasesListener selects when its mask bit 0 is set.
    */
   public static final DefaultUnityMessageSender INSTANCE = new DefaultUnityMessageSender();

   public DefaultUnityMessageSender() {
      // Declares an arity of three, matching Function3.
      super(3);
   }

   @Override
   public Object invoke(Object targetClass, Object methodName, Object message) {
      // A non-String argument fails here with ClassCastException.
      invoke((String)targetClass, (String)methodName, (String)message);
      return Unit.INSTANCE;
   }

   public final void invoke(String targetClass, String methodName, String message) {
      // Each message is delivered to Unity from a freshly created thread
      Executors.defaultThreadFactory().newThread(() -> {
         Logger.log(this, "UnitySendMessage %s.%s(%s)", targetClass, methodName, message);
         UnityPlayer.UnitySendMessage(targetClass, methodName, message);
      }).start();
   }
}
