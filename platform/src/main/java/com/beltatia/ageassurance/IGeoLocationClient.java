/*
 * Fetches a geolocation response through a Continuation and gives access to the cached copy.
 */
package com.beltatia.ageassurance;

import kotlin.coroutines.Continuation;

public interface IGeoLocationClient {
    Object fetchGeoLocation(Continuation<? super GeoLocationResponse> continuation);

    GeoLocationResponse getCachedGeoLocation();
}
