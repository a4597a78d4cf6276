/*
 * Packs a target, up to four arguments and a kind code into one Runnable so that a call can be
 * handed to another thread and run later. run casts the stored values back to the types that kind
 * expects and forwards them to a store, mediation or view method. Kind 3 instead fetches a URL,
 * reads one JSON key into a DataBox, and then signals a waiting thread. Stored values that do not
 * match the kind fail with ClassCastException when run is called.
 */
package dorsavan.ads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinAd
import com.beltatia.platform.services.purchases.google.GoogleStore
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

/**
 * The fields are untyped, so the caller must store arguments in the order the chosen kind casts
 * them. Any kind outside 0 to 6 goes to the last branch.
 */
class DeferredCallTask(
    private val target: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val kind: Int,
) : Runnable {

    /**
     * Constructor for kind 5. The Activity is stored in fourthArg and the format in thirdArg,
     * matching the casts in branch 5.
     */
    constructor(
        target: com.applovin.impl.l6,
        firstArg: String,
        secondArg: com.applovin.impl.c3,
        fourthArg: Activity,
        thirdArg: MaxAdFormat,
    ) : this(target, firstArg, secondArg, thirdArg, fourthArg, 5)

    /**
     * Constructor for kind 3. The URL becomes the target, the key goes to firstArg and the DataBox
     * to secondArg, so the parameter order differs from the storage order.
     */
    constructor(
        target: URL,
        secondArg: DataBox,
        firstArg: String,
        thirdArg: ReentrantLock,
        fourthArg: Condition,
    ) : this(target, firstArg, secondArg, thirdArg, fourthArg, 3)

    override fun run() {
        when (kind) {
            // Kinds 0 and 1 take the same argument shape but call different store classes.
            0 -> GoogleStore.runRequestSubscription(
                target as GoogleStore,
                firstArg as String,
                secondArg as String,
                thirdArg as String,
                fourthArg as Activity
            )
            1 -> com.beltatia.platform.services.purchases.legacy.google.GoogleStore.requestSubscriptionTask(
                target as com.beltatia.platform.services.purchases.legacy.google.GoogleStore,
                firstArg as String,
                secondArg as String,
                thirdArg as String,
                fourthArg as Activity
            )
            2 -> MediationServiceImpl.c(
                target as MediationServiceImpl,
                firstArg as com.applovin.impl.g3,
                secondArg as Map<*, *>,
                thirdArg as Map<*, *>,
                fourthArg as Activity
            )
            3 -> {
                // Reads one key from a JSON response, then wakes the thread waiting on the condition.
                val url = target as java.net.URL
                val result = secondArg as DataBox
                val key = firstArg as String
                val lock = thirdArg as ReentrantLock
                val condition = fourthArg as Condition
                val connection = url.openConnection() as HttpURLConnection
                try {
                    val stream = connection.inputStream
                    val reader = InputStreamReader(stream, Charsets.UTF_8)
                    val body = BufferedReader(reader, 8192).readText()
                    connection.inputStream.close()
                    // optString does not throw when the key is absent. A body that is not valid
                    // JSON throws here and leaves result unset.
                    result.value = JSONObject(body).optString(key)
                } catch (e: Exception) {
                    // Errors are only logged. The waiting thread can tell a failure only by
                    // finding the DataBox unchanged.
                    Log.d(PublicKeyFetcher::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    connection.disconnect()
                    // Condition.signal requires the lock to be held. Doing this in finally wakes
                    // the waiter after both success and a caught failure.
                    lock.lock()
                    try {
                        condition.signal()
                    } finally {
                        lock.unlock()
                    }
                }
            }
            4 -> com.applovin.impl.f1.a(
                target as com.applovin.impl.f1,
                firstArg as View,
                secondArg as FrameLayout,
                thirdArg as ViewTreeObserver,
                fourthArg as ViewTreeCallback
            )
            // Arguments are passed as target, first, second, fourth, third, matching the order set
            // by the kind 5 constructor.
            5 -> com.applovin.impl.l6.e(
                target as com.applovin.impl.l6,
                firstArg as String,
                secondArg as com.applovin.impl.c3,
                fourthArg as Activity,
                thirdArg as MaxAdFormat
            )
            6 -> com.applovin.impl.r2.f(
                target as com.applovin.impl.r2,
                firstArg as AdDisplayListener,
                secondArg as AppLovinAd,
                thirdArg as ViewGroup,
                fourthArg as Activity
            )
            else -> com.vungle.ads.internal.ui.z.a(
                target as com.vungle.ads.internal.ui.view.o,
                firstArg as String,
                secondArg as WebPageHandler,
                thirdArg as com.vungle.ads.internal.ui.z,
                fourthArg as WebView
            )
        }
    }
}
