package adsmanager.core.debug

import adsmanager.core.WildlifeAdsManager
import android.app.Activity

/**
 * The optional debug console, found through ServiceLoader when a debug artifact on the class path
 * registers one; release builds have none.
 */
interface DebugUiLauncher {
    fun show(activity: Activity, manager: WildlifeAdsManager)

    fun onSdkInitialized(manager: WildlifeAdsManager)
}
