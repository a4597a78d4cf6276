/*
 * Holds one string constant naming the business unit for telemetry identity.
 */
package adsmanager.core.telemetry;

public final class TelemetryIdentityKt {
    public static final String BUSINESS_UNIT = "wls-dept-ad-monetization";
}
