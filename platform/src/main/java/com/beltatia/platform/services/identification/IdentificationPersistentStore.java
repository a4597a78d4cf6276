/*
 * Persists the first-install record through read, save and clear operations; the default
 * implementation keeps nothing.
 */
package com.beltatia.platform.services.identification;

import com.beltatia.platform.api.identification.InstallInfo;

public interface IdentificationPersistentStore {
	  InstallInfo firstInstallInfo();

	  void saveFirstInstall(InstallInfo info);

	  void clearFirstInstall();
}
