/*
 * Gives the app three consent-management actions: checking whether a privacy form is available,
 * resetting consent, and showing the privacy options form, each routed to the provider returned by
 * CMPProviderFactory.provider(). Every action first looks up the provider and, when none is
 * present, logs an error and takes a fallback: false, no action, or a ShowPrivacyFormFailed
 * result. Showing the form is asynchronous and reports through a callback, while the other two
 * actions run synchronously.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.CMPDispatchers
import com.weldedor.android.xmediator.core.internal.CMPLogTags
import com.weldedor.android.xmediator.core.internal.CMPProviderFactory
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CMPProviderService(
    factory: CMPProviderFactory,
    private val dispatchers: CMPDispatchers
) {

    /**
     * Returns false when no provider exists; otherwise it logs and returns the provider's own
     * answer.
     */
    fun isPrivacyFormAvailable(context: Context): Boolean {
        val provider = CMPProviderFactory.provider()

        if (provider == null) {
            XMediatorLogger.error(CMPLogTags.tag) { privacyFormAvailableFailedMessage() }
            return false
        }
        val privacyFormAvailable = provider.isPrivacyFormAvailable(context)
        XMediatorLogger.info(CMPLogTags.tag) { privacyFormAvailableMessage(privacyFormAvailable) }
        return privacyFormAvailable
    }

    fun reset(context: Context) {
        val provider = CMPProviderFactory.provider()
        if (provider == null) {
            XMediatorLogger.error(CMPLogTags.tag) { resetFailedMessage() }
            return
        }
        XMediatorLogger.info(CMPLogTags.tag) { resetCalledMessage() }
        provider.reset(context)
    }

    /**
     * onComplete receives null on success or a CMPError on failure; with no provider it is called
     * synchronously before return, otherwise later from the launched coroutine.
     */
    fun showPrivacyForm(
        activity: Activity,
        onComplete: (CMPError?) -> Unit
    ) {
        val provider = CMPProviderFactory.provider()
        if (provider == null) {
            XMediatorLogger.error(CMPLogTags.tag) { presentPrivacyFormFailedMessage() }
            onComplete(CMPError.ShowPrivacyFormFailed(message = "CMP Provider not found."))
            return
        }
        XMediatorLogger.info(CMPLogTags.tag) { presentPrivacyFormCalledMessage() }
        // A fresh scope on the dispatcher's context is built for each call, and the form is shown
        // from there so this method returns without waiting for it.
        CoroutineScope(dispatchers.context.value).launch {
            val weakActivity = WeakReference(activity)
            val application = activity.application
            when (val result = provider.showPrivacyOptionsForm(weakActivity, application)) {
                is Either.Error -> onComplete(result.error)
                is Either.Success -> onComplete(null)
            }
        }
    }

    private companion object {
        fun privacyFormAvailableMessage(result: Boolean) = "isPrivacyFormAvailable() -> $result"

        fun privacyFormAvailableFailedMessage() = "isPrivacyFormAvailable() failed. Reason: CMP Provider not found."

        fun resetCalledMessage() = "reset() called."

        fun resetFailedMessage() = "reset() failed. Reason: CMP Provider not found."

        fun presentPrivacyFormCalledMessage() = "presentPrivacyForm() called."

        fun presentPrivacyFormFailedMessage() = "presentPrivacyForm() failed. Reason: CMP Provider not found."
    }
}
