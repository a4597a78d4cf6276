/*
 * Source of the app's version string; AndroidGameVersionProvider reads it from the package version
 * name.
 */
package com.beltatia.platform.services.identification;

public interface GameVersionProvider {
	String gameVersion();
}
