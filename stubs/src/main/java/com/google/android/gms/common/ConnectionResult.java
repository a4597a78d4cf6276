// Stand-in for Play Services base's ConnectionResult (a Google-only AAR, not rebuilt): the result
// codes of an availability check.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
