/*
 * Converts between the stored wire form of identity state and IdentityState, in both directions.
 */
package com.beltatia.platform.services.identification;

import com.beltatia.platform.api.identification.InstallInfo;
import com.beltatia.platform.api.identification.Player;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IdentityWireKt {
   /**
    * Returns null when either install record is missing, so a partly written state counts as
    * absent; the session count and timestamps are copied without checks.
    */
   public static final IdentityState toIdentityStateOrNull(IdentityStateWire wire) {
      InstallInfoWire firstInstall = wire.getFirstInstall();
      if (firstInstall == null) {
         return null;
      } else {
         InstallInfoWire currentInstall = wire.getCurrentInstall();
         if (currentInstall == null) {
            return null;
         } else {
            InstallInfo firstInstallInfo = firstInstall.toInstallInfo();

            PlayerWire playerWire = wire.getPlayer();
            Player player = null;
            
            if (playerWire != null) {
               player = playerWire.toPlayer();
            }

            // A missing or unconvertible player becomes a default Player: mask 15 sets the low
            // four bits, so all four constructor arguments take their defaults.
            if (player == null) {
               player = new Player(null, null, null, null, 15, (DefaultConstructorMarker)null);
            }

            return new IdentityState(firstInstallInfo, currentInstall.toInstallInfo(), wire.getSessionCount(), wire.getLastSessionStartTimestamp(), 
            		wire.getCurrentSessionStartTimestamp(), player);
         }
      }
   }

   /**
    * Both install records and the player go through their wire companions, and the session fields
    * are copied as they are.
    */
   public static final IdentityStateWire toWire(IdentityState state) {
      InstallInfoWire.Companion companion = InstallInfoWire.Companion;
      InstallInfoWire firstInstall = companion.from(state.getFirstInstall());
      companion = InstallInfoWire.Companion;
      return new IdentityStateWire(firstInstall, companion.from(state.getCurrentInstall()), state.getSessionCount(), state.getLastSessionStartTimestamp(), state.getCurrentSessionStartTimestamp(), PlayerWire.Companion.from(state.getPlayer()));
   }
}
