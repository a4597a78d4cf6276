/*
 * Loads one bundled scope as UTF-8 text; a missing asset becomes FileNotFound and any other I/O
 * error becomes Unreadable.
 */
package com.beltatia.platform.services.configuration

import android.content.res.AssetManager
import com.beltatia.platform.api.Outcome
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Reads bundled scopes from the app's assets, `<root>/<environment>/<scope>.json`, where the
 * environment is read at each call.
 */
class AssetsConfigurationBundledScopeSource(
    private val assets: AssetManager,
    private val root: String,
    private val environment: () -> String,
) : ConfigurationBundledScopeSource {
    override fun read(assetPath: String): Outcome<String?, ConfigurationBundledFailure> = try {
        // Trailing slashes on root are trimmed, so root "bundled/", environment "prod" and scope
        // "store" open "bundled/prod/store.json".
        Outcome.Success(assets.open("${root.trimEnd('/')}/${environment()}/$assetPath.json").use { String(it.readBytes(), Charsets.UTF_8) })
    } catch (e: FileNotFoundException) {
        Outcome.Failure(ConfigurationBundledFailure.FileNotFound)
    } catch (e: IOException) {
        Outcome.Failure(ConfigurationBundledFailure.Unreadable(e.toString()))
    }
}
