package com.beltatia.platform.services.analytics.json

import com.google.gson.Gson

/** The one Gson instance that analytics and purchases serialize their stored data with. */
object GsonProvider {
    private val gson = Gson()

    @JvmStatic
    fun getGsonInstance(): Gson = gson
}
