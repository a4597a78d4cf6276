/*
 * Source of the app's build number as a string; AndroidBuildNumberProvider implements it on
 * Android.
 */
package com.beltatia.platform.services.identification;

public interface BuildNumberProvider {
	String buildNumber();
	
}
