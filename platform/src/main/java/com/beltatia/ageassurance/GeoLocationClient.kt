/*
 * Fetches the caller's geo-location from an HTTP endpoint and keeps the last parsed reply in
 * memory. fetchGeoLocation runs a blocking GET on the IO dispatcher, parses the JSON body into a
 * GeoLocationResponse, stores it in the cache field and returns it. getCachedGeoLocation reads
 * that field without a network call, so it gives null until a fetch succeeds.
 */
package com.beltatia.ageassurance

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GeoLocationClient(
    private val endpoint: String = GEO_LOCATION_ENDPOINT
) : IGeoLocationClient {

    /**
     * Volatile so a reply written on an IO thread is seen by getCachedGeoLocation on other
     * threads; a failed fetch leaves the earlier value in place.
     */
    @Volatile
    private var geoLocation: GeoLocationResponse? = null

    override suspend fun fetchGeoLocation(): GeoLocationResponse = withContext(Dispatchers.IO) {
        val connection = URL(endpoint).openConnection() as HttpURLConnection

        try {
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 10_000
            }

            val responseCode = connection.responseCode
            // Any other status, even another 2xx code, fails here before the body is read.
            if (responseCode != 200) {
                throw GeoLocationException("HTTP $responseCode: ${connection.responseMessage}", null)
            }

            val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.readText()
            }
            parseResponse(body).also {
                geoLocation = it
            }
        } catch (e: GeoLocationException) {
            // Rethrown as-is so the HTTP-status error is not wrapped again by the generic handler
            // below.
            throw e
        } catch (e: Exception) {
            throw GeoLocationException("Geo-location request failed", e)
        } finally {
            connection.disconnect()
        }
    }

    override fun getCachedGeoLocation(): GeoLocationResponse? = geoLocation

    private fun parseResponse(json: String): GeoLocationResponse {
        val obj = JSONObject(json)
        return GeoLocationResponse(
            countryCode = obj.optString("countryCode", ""),
            countryName = obj.optString("countryName", ""),
            regionCode = obj.optString("regionCode", ""),
            regionName = obj.optString("regionName", ""),
            cityName = obj.optString("cityName", ""),
            timeZone = obj.optString("timeZone", ""),
            ipAddress = obj.optString("ipAddress", ""),
            timestampMilliseconds = obj.optLong("timestempMili", 0L)
        )
    }

    companion object {
        // The setting "platform.geolocation.url" points the client at another server, such as a local one.
        private val GEO_LOCATION_ENDPOINT get() = System.getProperty("platform.geolocation.url") ?: "https://geolocation.example/"
    }
}
