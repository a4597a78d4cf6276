/*
 * Builds a stream of app-info screen models for the debugging suite. App details from the
 * repository drive the stream: with no details it emits a single no-data model, and otherwise each
 * user id emission becomes a new model. Each model rereads the advertising id, XIfa, Unity package
 * manager and consent info, and adds a one-line summary of test mode, verbose logging and
 * test-device status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.AdvertisingIdRetriever
import com.weldedor.android.xmediator.core.internal.ConsentRepository
import com.weldedor.android.xmediator.core.internal.SessionParamsRepositoryDefault
import com.weldedor.android.xmediator.core.internal.TestDeviceSettingsRepository
import com.weldedor.android.xmediator.core.internal.XIfaProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: XIfaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
    private val consentRepository: ConsentRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val sessionParamsRepositoryDefault: SessionParamsRepositoryDefault,
) {

    /**
     * transformLatest cancels the running user id collection whenever new app details arrive, so a
     * model never pairs outdated details with a later user id.
     */
    fun execute(): Flow<AppInfoUI> = debuggingSuiteRepository.appDetails.transformLatest { details ->
        if (details == null) emitAll(flowOf(AppInfoUI.noData()))
        else {
            emitAll(
                debuggingSuiteRepository.userId.map { userId ->
                    val advertisingId = advertisingIdRetriever.getAdvertisingId(context)
                    val xIfa = xIfaProvider.getXIfa()
                    val unityPackageManager = debuggingSuiteRepository.getUnityPackageManager(context)
                    // A null user id is shown as "N/D" instead of being left empty.
                    val resolvedUserId = userId ?: "N/D"
                    val consentInfo = consentRepository.getConsentInformation()

                    AppInfoUI(
                        details.packageName,
                        "1.160.2",
                        details.versionName,
                        details.installSource,
                        unityPackageManager,
                        advertisingId,
                        xIfa,
                        resolvedUserId,
                        consentInfo,
                        debugSetting()
                    )
                }
            )
        }
    }

    private suspend fun debugSetting(): String {
        val testMode = sessionParamsRepositoryDefault.getSessionParams().testMode
        val verboseLogs = sessionParamsRepositoryDefault.getSessionParams().verboseLogging
        val testDevice = testDeviceSettingsRepository.isTestDevice()

        // Only the presence of an override is checked, not its value; for example, testMode true
        // with an override set gives "true (overridden)".
        val strTestMode = if (DeveloperSettingsHelper.overrideTestMode != null) {
            "$testMode (overridden)"
        } else {
            "$testMode"
        }
        val strVerboseLogs = "$verboseLogs"
        val strTestDevice = "$testDevice"
        // Produces text such as "Test Mode: false | Verbose: true | Test Device: false".
        return "${"Test Mode"}: $strTestMode | ${"Verbose"}: $strVerboseLogs | ${"Test Device"}: $strTestDevice"
    }
}
