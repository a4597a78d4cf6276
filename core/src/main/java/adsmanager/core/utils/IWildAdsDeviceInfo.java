/*
 * Lists the device, app and locale facts the ads code reads; connectionType is a Kotlin suspend
 * function, so it takes a Continuation and may return a suspension marker instead of the string.
 */
package adsmanager.core.utils;

import kotlin.coroutines.Continuation;

public interface IWildAdsDeviceInfo {
  String advertisingId();

  String appBuildNumber();

  String appBundle();

  String appVersion();

  String appVersionWithBuildNumber();

  Object connectionType(Continuation<? super String> continuation);

  String deviceModel();

  String deviceType();

  boolean isLATEnabled();

  String languageCode();

  String regionCode();

  String systemVersion();

  String timeZoneName();

  String vendorIdentifier();
}
