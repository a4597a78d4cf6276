/*
 * Serves as the default event sender for UnityPurchasesListener and forwards a target object,
 * method name and payload through UnitySendMessage. The generic Function3 entry casts each
 * argument to String and returns Unit. The typed invoke starts one new thread per message, which
 * logs and sends it, so the caller returns at once and separate messages may reach Unity in any
 * order.
 */
package com.beltatia.platform_unity.services.purchases;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import com.eldatec.libs.core.Logger;

final class UnityPurchasesListener$1 extends Lambda implements Function3 {
   public static final UnityPurchasesListener$1 INSTANCE = new UnityPurchasesListener$1();

   public UnityPurchasesListener$1() {
      super(3);
   }

   @Override
   public Object invoke(Object unityObject, Object methodName, Object payload) {
      invoke((String) unityObject, (String) methodName, (String) payload);
      return Unit.INSTANCE;
   }

   // Sends the message to Unity from a new thread.
   public final void invoke(String unityObject, String methodName, String payload) {
      Executors.defaultThreadFactory().newThread(() -> {
        Logger.log(this, "UnitySendMessage %s.%s(%s)", unityObject, methodName, payload);
        UnityPlayer.UnitySendMessage(unityObject,methodName,payload);
      }).start();
   }
}
