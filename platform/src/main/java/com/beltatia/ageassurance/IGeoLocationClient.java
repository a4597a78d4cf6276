package com.beltatia.ageassurance;

import dorsavan.ads.Continuation2;

/**
 * Geolocation source offering a fetch and a cached read of the response.
 */
public interface IGeoLocationClient {
    Object fetchGeoLocation(Continuation2<? super GeoLocationResponse> continuation);

    GeoLocationResponse getCachedGeoLocation();
}
