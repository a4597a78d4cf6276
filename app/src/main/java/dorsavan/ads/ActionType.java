/*
 * Three action kinds: mobile app install, custom and other.
 */
package dorsavan.ads;

public enum ActionType {
   MOBILE_APP_INSTALL,
   CUSTOM,
   OTHER
}
