/*
 * Wraps one deferred call in a Runnable: the constructor stores four untyped arguments and an
 * integer selector, and run() casts the arguments to the types that selector's branch expects
 * before doing that branch's work. Most branches only forward the cast arguments to a static
 * helper of an ad, consent or purchase library. Three branches hold their own logic: scheduling an
 * event record on a registered transport backend, writing session user id, keys and rollout state
 * to files, and running a click-event prediction. A caller must pair each type code with arguments
 * of the matching classes in the matching positions, or run throws ClassCastException.
 */
package dorsavan.ads

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinAd
import com.google.android.ump.FormError
import com.beltatia.platform.services.purchases.legacy.google.GoogleStore

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.concurrent.atomic.AtomicMarkableReference

import org.json.JSONObject

/**
 * Runs one of several deferred tasks, chosen by [type], with up to four arguments.
 */
class DispatchRunnable(
    private val adsDelegate: Any?,
    private val adType: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val type: Int,
) : Runnable {
    /**
     * The fields are only read here, so running the same instance twice repeats the same work with
     * the same arguments.
     */
    override fun run(): Unit {
        when (type) {
            0 -> {
                // These casts sit outside the try below, so an argument of the wrong class throws
                // out of run instead of reaching the result handler.
                val scheduler = adsDelegate as EventScheduler
                val transportContextFactory = adType as TransportContextFactory
                // The backend name read from the factory is the key looked up in the scheduler's
                // registry.
                val transportName = transportContextFactory.backendName
                val taskResultHandler = arg2 as TaskResultHandler
                val s = arg3 as EventRecord
                val logger = EventScheduler.LOGGER
                try {
                    val transport = scheduler.backendRegistry.get(transportName)
                    // An unregistered backend is reported through the handler as an
                    // IllegalArgumentException rather than thrown, and nothing is scheduled.
                    if (transport == null) {
                        val message = "Transport backend '$transportName' is not registered"
                        logger.warning(message)
                        taskResultHandler.onResult(IllegalArgumentException(message))
                    } else {
                        // The cast to DecoratingBackend happens inside the try, so a registered
                        // backend of another class reaches the handler as a ClassCastException.
                        val encodedPayload = (transport as DecoratingBackend).decorate(s)
                        // The handler receives null only after runLocked returns, so success is
                        // reported after the task has gone through the guard.
                        scheduler.guard.runLocked(SchedulerTask(scheduler, transportContextFactory, encodedPayload, 1))
                        taskResultHandler.onResult(null)
                    }
                } catch (e: java.lang.Exception) {
                    // Failures from the registry lookup, the decorate call or runLocked are logged
                    // and passed on to the same handler.
                    logger.warning("Error scheduling event " + e.message)
                    taskResultHandler.onResult(e)
                }
            }
            // The arguments go to the helper in constructor order; the branches below follow the
            // same pattern unless a comment says otherwise.
            1 -> {
                EventServiceImpl.b(
                    adsDelegate as EventServiceImpl,
                    adType as String,
                    arg2 as Map<String, String>,
                    arg3 as Map<String, String>
                )
            }
            2 -> {
                GoogleStore.requestPurchaseTask(
                    adsDelegate as GoogleStore,
                    adType as String,
                    arg2 as String,
                    arg3 as Activity
                )
            }
            // Codes 2 and 3 take the same argument layout but cast to store classes from different
            // packages, so the code alone decides which implementation handles the purchase.
            3 -> {
                com.beltatia.platform.services.purchases.google.GoogleStore
                    .runRequestPurchase(
                        adsDelegate as com.beltatia.platform.services.purchases.google.GoogleStore,
                        adType as String,
                        arg2 as String,
                        arg3 as Activity
                    )
            }
            4 -> {
                ImageViewUtils.b(
                    adsDelegate as String,
                    adType as com.applovin.impl.sdk.l,
                    arg2 as ImageView,
                    arg3 as Uri
                )
            }
            5 -> {
                MaxFullscreenAdImpl.r(
                    adsDelegate as MaxFullscreenAdImpl,
                    adType as Activity,
                    arg2 as Context,
                    arg3 as com.applovin.impl.i
                )
            }
            6 -> {
                // Code 6 targets the same class as code 5 but expects two strings and an Activity
                // instead of an Activity, a Context and a third object.
                MaxFullscreenAdImpl.m(
                    adsDelegate as MaxFullscreenAdImpl,
                    adType as String,
                    arg2 as String,
                    arg3 as Activity
                )
            }
            7 -> {
                MediationServiceImpl.d(
                    adsDelegate as MediationServiceImpl,
                    adType as com.applovin.impl.g3,
                    arg2 as Long,
                    arg3 as MaxAdListener
                )
            }
            8 -> {
                // Writes one session's metadata, with each of the three parts written only when it
                // has data.
                val userData = adsDelegate as SessionUserData
                val sessionId = adType as String
                val keys = arg2 as Map<String, String>
                val rollouts = arg3 as List<Any>
                val store = userData.metadataStore as SessionMetadataStore
                val atomicMarkableReference = userData.userIdReference as AtomicMarkableReference<*>
                // Only the reference is checked; the mark held by the AtomicMarkableReference
                // plays no part.
                if (atomicMarkableReference.reference as String? != null) {
                    store.writeUserId(sessionId, atomicMarkableReference.reference as String?)
                }
                // An empty key map writes nothing, so an existing key file stays as it is.
                if (!keys.isEmpty()) {
                    store.writeKeyData(sessionId, keys, false)
                }
                // With no rollouts the file is not touched, so earlier state for the session is
                // kept.
                if (!rollouts.isEmpty()) {
                    val file = store.fileStore.getSessionFile(sessionId, "rollouts-state")
                    if (rollouts.isEmpty()) {
                        SessionMetadataStore.discardFile(file, "Rollout state is empty for session: " + sessionId)
                    } else {
                        // Declared outside the try so the finally block can close it; it is still
                        // null there if opening the stream failed.
                        var writer: BufferedWriter? = null
                        try {
                            val sv = SessionMetadataStore.rolloutsToJson(rollouts)
                            // FileOutputStream opens the file without append, so each write
                            // replaces the previous rollout state.
                            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), SessionMetadataStore.CHARSET))
                            writer.write(sv)
                            writer.flush()
                        } catch (e: Exception) {
                            // Drop the partly written state file.
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e)
                            SessionMetadataStore.safeDeleteFile(file)
                        } finally {
                            // Runs after both success and failure, so the stream is released even
                            // when serializing throws.
                            IoUtils.closeOrLog(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
            }
            9 -> {
                val viewJson = adsDelegate as JSONObject
                val buttonText = adType as String
                val listener = arg2 as ClickPredictionListener
                val pathId = arg3 as String
                // Once this listener class is recorded among the crashing objects, the whole
                // prediction is skipped.
                if (!CrashGuard.crashingObjects.contains(ClickPredictionListener::class.java)) {
                    // The inner catch takes every Exception, so this outer handler only sees other
                    // Throwables, such as Errors, and hands them to the crash guard.
                    try {
                        try {
                            val appName = com.facebook.internal.y0.n(com.facebook.h0.a()) as String
                            // Lowercasing uses the default locale, so the same app name can give
                            // different features on devices with different locales.
                            val lowerAppName = appName.lowercase(Locale.getDefault())
                            val features = EventFeatureExtractor.getDenseFeatures(lowerAppName, viewJson)
                            val textFeature = EventFeatureExtractor.getTextFeature(buttonText, listener.activityName, lowerAppName)
                            // When no dense features can be built, nothing is predicted, recorded
                            // or sent.
                            if (features != null) {
                                val predictions = PredictionModels.predict(
                                    PredictionTask.MTML_APP_EVENT_PREDICTION,
                                    arrayOf(features),
                                    arrayOf(textFeature)
                                )
                                if (predictions != null) {
                                    // Only one feature row is passed to predict, so the first
                                    // entry is the prediction for this click.
                                    val predictedEvent = predictions[0]
                                    PredictionHistory.addPrediction(pathId, predictedEvent)
                                    // Every prediction is recorded under the path id, but only a
                                    // result other than "other" is sent as an event.
                                    if (predictedEvent != "other") {
                                        PredictedEventSender.sendEvent(predictedEvent, buttonText, features)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Prediction failures are ignored.
                        }
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(ClickPredictionListener::class.java, e)
                    }
                }
            }
            10 -> {
                com.mbridge.msdk.config.manager.a.a(
                    adsDelegate as com.mbridge.msdk.config.manager.a,
                    adType as String,
                    arg2 as Context,
                    arg3 as String
                )
            }
            // The CMP manager is cast from the first argument but passed third, after arg2 and
            // arg3; the form error may be null.
            11 -> {
                val cmpManager = adsDelegate as com.applovin.impl.privacy.cmp.a
                val formError = adType as FormError?
                com.applovin.impl.privacy.cmp.a.f(
                    arg2 as com.applovin.impl.m0,
                    arg3 as com.applovin.impl.privacy.cmp.a.a,
                    cmpManager,
                    formError
                )
            }
            12 -> {
                com.vungle.ads.internal.load.c.a(
                    adsDelegate as com.vungle.ads.internal.downloader.k,
                    adType as com.vungle.ads.internal.load.g,
                    arg2 as com.vungle.ads.internal.load.c,
                    arg3 as com.vungle.ads.internal.downloader.b
                )
            }
            13 -> {
                // Codes 12 and 13 call the same helper name with different argument layouts; code
                // 13 starts with a File.
                com.vungle.ads.internal.load.c.a(
                    adsDelegate as File,
                    adType as com.vungle.ads.internal.load.c,
                    arg2 as com.vungle.ads.internal.downloader.k,
                    arg3 as com.vungle.ads.internal.load.g
                )
            }
            14 -> {
                com.applovin.impl.sdk.d.b(
                    adsDelegate as com.applovin.impl.sdk.d,
                    adType as File,
                    arg2 as com.applovin.impl.sdk.d.c,
                    arg3 as com.applovin.impl.sdk.d.a
                )
            }
            15 -> {
                com.applovin.impl.g1.c(
                    adsDelegate as com.applovin.impl.g1,
                    adType as AppLovinNativeAdImpl,
                    arg2 as Activity,
                    arg3 as Uri
                )
            }
            // Codes 15 and 16 target the same class and differ only in the type expected for the
            // second argument.
            16 -> {
                com.applovin.impl.g1.d(
                    adsDelegate as com.applovin.impl.g1,
                    adType as com.applovin.impl.adview.a,
                    arg2 as Activity,
                    arg3 as Uri
                )
            }
            17 -> {
                com.applovin.impl.mediation.h.o(
                    adsDelegate as com.applovin.impl.mediation.h,
                    adType as MaxAdapter.OnCompletionListener,
                    arg2 as MaxAdapterInitializationParameters,
                    arg3 as Activity
                )
            }
            // Codes 17 and 18 target the same class with different layouts; only code 17 takes a
            // completion listener.
            18 -> {
                com.applovin.impl.mediation.h.g(
                    adsDelegate as com.applovin.impl.mediation.h,
                    adType as MaxAdapterResponseParameters,
                    arg2 as MaxAdFormat,
                    arg3 as Activity
                )
            }
            19 -> {
                com.applovin.impl.i2.a(
                    adsDelegate as com.applovin.impl.i2,
                    adType as String,
                    arg2 as com.applovin.impl.h2,
                    arg3 as JSONObject
                )
            }
            20 -> {
                com.applovin.impl.j.a(
                    adsDelegate as com.applovin.impl.j,
                    adType as com.applovin.impl.j.b,
                    arg2 as String,
                    arg3 as String
                )
            }
            21 -> {
                val adPresenter = adsDelegate as com.applovin.impl.r2
                // The view group comes from the second argument but is passed to the helper last.
                val group = adType as ViewGroup
                com.applovin.impl.r2.c(
                    adPresenter,
                    arg2 as Activity,
                    arg3 as AppLovinFullscreenAdViewObserver,
                    group
                )
            }
            22 -> {
                com.applovin.impl.s1.e(
                    adsDelegate as com.applovin.impl.s1,
                    adType as String,
                    arg2 as String,
                    arg3 as Throwable
                )
            }
            23 -> {
                com.vungle.ads.internal.w2.a(
                    adsDelegate as com.vungle.ads.internal.w2,
                    adType as Context,
                    arg2 as String,
                    arg3 as InitializationCallback
                )
            }
            else -> {
                // Every code not matched above, including negative codes and any code above 23,
                // reaches this listener call.
                com.applovin.impl.x2.q(
                    adsDelegate as AppLovinAdViewEventListener,
                    adType as AppLovinAd,
                    arg2 as AppLovinAdView,
                    arg3 as AppLovinAdViewDisplayErrorCode
                )
            }
        }
    }
}
