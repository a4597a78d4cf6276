/*
 * Source of the app's bundle identifier; AndroidBundleIdProvider reads it from the package name.
 */
package com.beltatia.platform.services.identification;

public interface BundleIdProvider {
	String bundleId();
}
