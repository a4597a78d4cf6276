package adsmanager.core.utils;

import dorsavan.ads.Continuation2;

/**
 * Device and app facts used to describe the current install.
 */
public interface IWildAdsDeviceInfo {
  String advertisingId();

  String appBuildNumber();

  String appBundle();

  String appVersion();

  String appVersionWithBuildNumber();

  /**
   * This is asynchronous. The result comes back through the continuation rather than as the return
   * value.
   */
  Object connectionType(Continuation2<? super String> continuation);

  String deviceModel();

  String deviceType();

  boolean isLATEnabled();

  String languageCode();

  String regionCode();

  String systemVersion();

  String timeZoneName();

  String vendorIdentifier();
}
