/*
 * Holds one parsed geo-location reply; missing text fields become empty strings and a missing
 * timestamp becomes 0.
 */
package com.beltatia.ageassurance

data class GeoLocationResponse(
    val countryCode: String,
    val countryName: String,
    val regionCode: String,
    val regionName: String,
    val cityName: String,
    val timeZone: String,
    val ipAddress: String,
    val timestampMilliseconds: Long
)
