/*
 * Holds a country and optional region, printed as "country/region" or country alone.
 */
package com.beltatia.ageassurance

data class Region(val country:String, val region:String? = null) {

    override fun toString(): String {
        return if (region.isNullOrEmpty()) country else "$country/$region"
    }
}
