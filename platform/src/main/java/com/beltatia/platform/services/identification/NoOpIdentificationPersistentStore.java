/*
 * First-install store that keeps nothing: reads return null, and saves and clears are discarded.
 */
package com.beltatia.platform.services.identification;

import com.beltatia.platform.api.identification.InstallInfo;

public final class NoOpIdentificationPersistentStore implements IdentificationPersistentStore {
   @Override
   public InstallInfo firstInstallInfo() {
      return null;
   }

   @Override
   public void saveFirstInstall(InstallInfo info) {
   }

   @Override
   public void clearFirstInstall() {
   }
}
