/*
 * Runs one of several coroutine bodies chosen by caseIndex: flow collection, config pre-caching,
 * headless full-screen ad display and close, periodic telemetry flushing, banner reloading,
 * session data store and lifecycle messaging, a worker that takes elements from a channel, and
 * full-screen cache loading. Each instance is a resumable state machine. label records where to
 * continue, receiver and argument carry the captured inputs, and whenever a callee returns the
 * suspension sentinel it is passed straight up so that the same object is resumed later with the
 * callee's result. create copies the captured inputs into a fresh instance with a new
 * continuation, and invoke builds that copy and runs it from label 0. Case 19 launches a case-18
 * block for each cached ad and combines their outcomes, while case 14 parks its consumer in
 * receiver across a suspension.
 */
package dorsavan.ads

import adsmanager.core.WildlifeAdsManager
import adsmanager.core.api.LogLevel
import adsmanager.core.configuration.CacheStrategy
import adsmanager.core.configuration.ConfigurationManager
import adsmanager.core.mediation.IWildFullScreenAd
import adsmanager.core.mediation.LoadOutcome
import adsmanager.core.mediation.WildAdInfo
import adsmanager.core.mediation.WildFullScreenAdCacheController
import adsmanager.core.mediation.headless.HeadlessFullScreenAdAdapter
import adsmanager.core.mediation.wildMediation.WildBannerAd
import adsmanager.core.telemetry.OtlpAdsTelemetry
import adsmanager.core.utils.WildLogger

import android.net.Uri
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log

import com.google.firebase.crashlytics.internal.common.CrashlyticsAppQualitySessionsSubscriber

import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Several suspend lambda bodies merged into one class; [caseIndex] selects the body that runs.
 */
class SuspendBlock : r32, xj0<Any?, Any?, Any?> {

    /**
     * This is the resume point. 0 means not started, and each body sets it just before a call that
     * may suspend, so the next invokeSuspend continues after that call. A label that a body never
     * sets reaches the "resume before invoke" path, except in the final body.
     */
    @JvmField
    var label: Int = 0

    /**
     * This selects which body invokeSuspend and create run. It is fixed at construction and copied
     * into every instance that create makes. The block-and-flow constructor always sets 4.
     */
    @JvmField
    val caseIndex: Int

    /**
     * It is var because cases 10, 13, 14, 17 and 19 write it while running. Case 13 stores the
     * sessions object here across suspension, case 14 parks or clears its consumer here, and the
     * loops store their scope again before each suspending call.
     */
    @JvmField
    var receiver: Any?

    @JvmField
    val argument: Any?

    constructor(receiver: Any?, argument: Any?, completion: jw<Any?>?, caseIndex: Int) : super(2, completion) {
        // This form keeps both inputs. create uses it for most cases, passing either the invoke
        // value or the existing receiver as the first input.
        this.caseIndex = caseIndex
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * This form starts with a null receiver. create uses it only for cases 13 and 14, whose bodies
     * read argument and not receiver when they start.
     */
    constructor(argument: Any?, completion: jw<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.receiver = null
        this.argument = argument
    }

    /**
     * This form is for case 4: receiver holds the two-argument block to call and argument holds
     * the a20 whose b value is passed to it. The block is cast to r32 only so that it fits the
     * receiver field.
     */
    constructor(block: xj0<Any?, Any?, Any?>, flow: a20<Any?>, completion: jw<Any?>?) : super(2, completion) {
        this.caseIndex = 4
        this.receiver = block as r32
        this.argument = flow
    }

    /**
     * This builds a fresh instance with the same caseIndex and the new continuation. Cases 0, 1,
     * 3, 5, 10, 16, 17 and 19 store value as their receiver, so the value given to invoke becomes
     * the body's first input. For example, invoke(x, c) on a case-16 block makes SuspendBlock(x,
     * argument, c, 16), which then emits x. The other cases keep the existing receiver, except 13
     * and 14, which drop it.
     */
    override fun create(value: Any?, completion: jw<*>): jw<tb2> {
        val continuation = completion as jw<Any?>
        return when (caseIndex) {
            0 -> SuspendBlock(value, argument, continuation, 0)
            1 -> SuspendBlock(value, argument, continuation, 1)
            2 -> SuspendBlock(receiver, argument, continuation, 2)
            3 -> SuspendBlock(value, argument, continuation, 3)
            4 -> SuspendBlock(receiver as xj0<Any?, Any?, Any?>, argument as a20<Any?>, continuation)
            5 -> SuspendBlock(value, argument, continuation, 5)
            6 -> SuspendBlock(receiver, argument, continuation, 6)
            7 -> SuspendBlock(receiver, argument, continuation, 7)
            8 -> SuspendBlock(receiver, argument, continuation, 8)
            9 -> SuspendBlock(receiver, argument, continuation, 9)
            10 -> SuspendBlock(value, argument, continuation, 10)
            11 -> SuspendBlock(receiver, argument, continuation, 11)
            12 -> SuspendBlock(receiver, argument, continuation, 12)
            13 -> SuspendBlock(argument, continuation, 13)
            14 -> SuspendBlock(argument, continuation, 14)
            15 -> SuspendBlock(receiver, argument, continuation, 15)
            16 -> SuspendBlock(value, argument, continuation, 16)
            17 -> SuspendBlock(value, argument, continuation, 17)
            18 -> SuspendBlock(receiver, argument, continuation, 18)
            19 -> SuspendBlock(value, argument, continuation, 19)
            20 -> SuspendBlock(receiver, argument, continuation, 20)
            else -> SuspendBlock(receiver, argument, continuation, 21)
        }
    }

    /**
     * This runs a fresh copy rather than this instance, so one block can be invoked more than
     * once. The copy starts at label 0 and gets tb2.a as its first result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as jw<*>) as SuspendBlock).invokeSuspend(tb2.a)

    /**
     * This dispatches on caseIndex and then on label. A body returns the suspension sentinel when
     * a callee suspended, the callee's result or unit when it is done, or null after passing a
     * message to c0.l for a label it cannot handle.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        val unit: Any = tb2.a
        // Callee results are compared with this by identity to decide whether to suspend.
        val suspended: Any = ix.COROUTINE_SUSPENDED
        when (caseIndex) {
            0 -> {
                if (label == 0) {
                    ue1.q(result)
                    val producer = receiver as ij1
                    val flow = argument as uo<Any?, Any?>
                    // label is set before the call, so a resume lands in the label-1 branch
                    // instead of calling flow.d again.
                    label = 1
                    if (flow.d(producer, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This has the same shape as case 0, but the first input is the kf0 collector that
            // create took from invoke's value, and it goes to flow.f.
            1 -> {
                if (label == 0) {
                    ue1.q(result)
                    val collector = receiver as kf0<Any?>
                    val flow = argument as uo<Any?, Any?>
                    label = 1
                    if (flow.f(collector, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This fetches the listed keys from the network. An Exception from the fetch is logged
            // as a WARNING and not rethrown, so the block still finishes with unit.
            2 -> {
                if (label == 0) {
                    ue1.q(result)
                    try {
                        val manager = receiver as ConfigurationManager
                        val keys = argument as List<String>
                        label = 1
                        if (manager.fetchFromNetwork(keys, this) === suspended) return suspended
                    } catch (e: Exception) {
                        WildLogger.log(ei2.j("[Config] pre-caching failed reason=", e.message), LogLevel.WARNING)
                    }
                } else if (label == 1) {
                    // The same catch wraps the resume step, so an Exception raised by
                    // ue1.q(result) after a suspended fetch is logged the same way as one raised
                    // during the call.
                    try {
                        ue1.q(result)
                    } catch (e: Exception) {
                        WildLogger.log(ei2.j("[Config] pre-caching failed reason=", e.message), LogLevel.WARNING)
                    }
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This passes the flows list and the invoke value, stored as scope, to a61.a and
            // finishes when that call finishes.
            3 -> {
                if (label == 0) {
                    ue1.q(result)
                    val scope = receiver as n20<Any?>
                    val flows = argument as List<Any?>
                    label = 1
                    if (a61.a(flows, scope, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This calls the captured block with the a20's b value and returns the block's own
            // result, so no unit is added. If the block suspends, the sentinel goes straight up,
            // and label 1 later returns whatever result resumes it.
            4 -> {
                if (label == 0) {
                    ue1.q(result)
                    val block = receiver as xj0<Any?, Any?, Any?>
                    val value = (argument as a20<Any?>).b
                    label = 1
                    return block.invoke(value, this)
                } else if (label == 1) {
                    ue1.q(result)
                    return result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            // This hands the target, taken from invoke's value, and the flow to i30.c, then
            // finishes.
            5 -> {
                if (label == 0) {
                    ue1.q(result)
                    val target = receiver as d81<Any?>
                    val flow = argument as i30<Any?>
                    label = 1
                    if (i30.c(flow, target, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // Both inputs are read before the label branch because both collect calls use them.
            6 -> {
                val flow = receiver as jf0<Any?>
                val sharedFlow = argument as qy1
                if (label == 0) {
                    ue1.q(result)
                    label = 1
                    if (flow.collect(sharedFlow, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else if (label == 2) {
                    ue1.q(result)
                    label = 3
                    if (flow.collect(sharedFlow, this) === suspended) return suspended
                } else if (label == 3 || label == 4) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This calls showInternal once with the session id in argument and finishes when it
            // returns or resumes.
            7 -> {
                if (label == 0) {
                    ue1.q(result)
                    val adapter = receiver as HeadlessFullScreenAdAdapter
                    val sessionId = argument as String
                    label = 1
                    if (adapter.showInternal(sessionId, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This waits for the show duration and then puts the adapter back into the not-shown,
            // not-loaded, no-adInfo state. savedInfo is taken from argument and not from
            // adapter.adInfo, so the listeners still receive the info after adInfo has been set to
            // null.
            8 -> {
                val savedInfo = argument as WildAdInfo
                val adapter = receiver as HeadlessFullScreenAdAdapter
                if (label == 0) {
                    ue1.q(result)
                    val showDurationMs = adapter.config.showDurationMsWithFallback()
                    label = 1
                    if (ue1.g(showDurationMs, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // The adapter state is cleared before any listener runs, so a listener that
                // inspects or reloads the adapter sees it idle.
                adapter.setBeingShown(false)
                adapter.`setLoaded$core_release`(false)
                adapter.adInfo = null
                // When the config says to skip close, neither listener runs and showListener stays
                // attached. Otherwise the global listener runs first, then the per-show listener,
                // which is then detached so it fires only for this show.
                if (!adapter.config.shouldSkipCloseWithFallback()) {
                    adapter.globalListener?.onAdClosed(savedInfo)
                    adapter.showListener?.onAdClosed(savedInfo)
                    adapter.showListener = null
                }
                return unit
            }

            // This takes field a of the w51 receiver and passes the Uri to its i method, then
            // finishes.
            9 -> {
                if (label == 0) {
                    ue1.q(result)
                    val handler = (receiver as w51).a
                    val uri = argument as Uri
                    label = 1
                    if (handler.i(uri, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This is a flush loop. Label 0 enters the loop directly, label 1 resumes after the
            // wait and runs the flush that follows it, and label 2 resumes after a flush and
            // checks the loop condition again.
            10 -> {
                val telemetry = argument as OtlpAdsTelemetry
                val scope = receiver as hx
                if (label == 0) {
                    ue1.q(result)
                } else if (label == 1) {
                    ue1.q(result)
                    // Resuming from the wait must still run the flush that the loop body would
                    // have run next, so each wait stays paired with one flush.
                    val dispatcher = kb1.a
                    val flush = cf1(3, telemetry, null)
                    receiver = scope
                    label = 2
                    if (a61.m(dispatcher, flush, this) === suspended) return suspended
                } else if (label == 2) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // Periodically waits for the flush interval, then flushes on the dispatcher.
                while (d51.u(scope)) {
                    // The interval is read again on every round, so a changed config value applies
                    // from the next wait.
                    val flushIntervalMs = telemetry.config.flushIntervalMs
                    receiver = scope
                    label = 1
                    if (ue1.g(flushIntervalMs, this) === suspended) return suspended
                    val dispatcher = kb1.a
                    val flush = cf1(3, telemetry, null)
                    receiver = scope
                    label = 2
                    if (a61.m(dispatcher, flush, this) === suspended) return suspended
                }
                // This is reached only after d51.u(scope) returns false, or straight away if it
                // was false on entry.
                return unit
            }

            // This writes the session id through dataStore.a, using an xh1 that wraps a cw1 built
            // from the id. An IOException from the write is logged under the FirebaseSessionsRepo
            // tag and not rethrown.
            11 -> {
                if (label == 0) {
                    ue1.q(result)
                    try {
                        val context = (receiver as dw1).a
                        val dataStore = dw1.f.a(context, yv1.a[0])
                        val sessionId = argument as String
                        val update = cw1(sessionId, null, 0)
                        label = 1
                        if (dataStore.a(xh1(1, update, null), this) === suspended) return suspended
                    } catch (e: IOException) {
                        Log.w("FirebaseSessionsRepo", "Failed to update session Id: $e")
                    }
                } else if (label == 1) {
                    // As in case 2, the resume step sits inside the same catch, so an IOException
                    // surfacing after suspension is handled like one thrown during the call.
                    try {
                        ue1.q(result)
                    } catch (e: IOException) {
                        Log.w("FirebaseSessionsRepo", "Failed to update session Id: $e")
                    }
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This gets the registered subscribers from ze0.a.b, then sends lifecycle messages
            // only when at least one subscriber exists and at least one has automatic data
            // collection enabled. An empty map and an all-disabled map each log a reason and
            // finish with unit.
            12 -> {
                val event = argument as ArrayList<Message>
                val client = receiver as cr1
                val subscribers: Any?
                if (label == 0) {
                    ue1.q(result)
                    label = 1
                    subscribers = ze0.a.b(this)
                    if (subscribers === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                    // After a suspension, the subscriber map arrives as result.
                    subscribers = result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val subscriberMap = subscribers as Map<*, *>
                if (subscriberMap.isEmpty()) {
                    Log.d("SessionLifecycleClient", "Sessions SDK did not have any dependent SDKs register as dependencies. Events will not be sent.")
                } else if (!subscriberMap.values.any { (it as CrashlyticsAppQualitySessionsSubscriber).a.isAutomaticDataCollectionEnabled }) {
                    Log.d("SessionLifecycleClient", "Data Collection is disabled for all subscribers. Skipping this Event")
                } else {
                    // The list to send is built from two cr1.a calls on the same event list and
                    // then passed through ir.c0 and ir.p0.
                    val messages = ir.p0(
                        ir.c0(jr.Q(arrayOf(cr1.a(client, event, 2), cr1.a(client, event, 1)))),
                        pp(3)
                    ) as List<Message>
                    for (msg in messages) {
                        // client.b is read again for every message, so a messenger that becomes
                        // null partway through sends the remaining messages to client.k. A
                        // RemoteException also routes that one message to client.k, and the loop
                        // goes on with the next message.
                        if ((client.b as Messenger?) != null) {
                            try {
                                Log.d("SessionLifecycleClient", "Sending lifecycle " + msg.what + " to service")
                                (client.b as Messenger?)?.send(msg)
                            } catch (e2: RemoteException) {
                                Log.w("SessionLifecycleClient", "Unable to deliver message: " + msg.what, e2)
                                client.k(msg)
                            }
                        } else {
                            client.k(msg)
                        }
                    }
                }
                return unit
            }

            // This reads sessions.a.data through hj6.h, copies the resulting map, wraps the copy
            // in a t91 with true, and passes it to hx1.a together with sessions.
            13 -> {
                val sessions: hx1
                val preferences: Any?
                if (label == 0) {
                    ue1.q(result)
                    sessions = argument as hx1
                    val data = sessions.a.data
                    // sessions is stored in receiver because locals are lost across suspension.
                    // The label-1 branch reads it back from there.
                    receiver = sessions
                    label = 1
                    preferences = hj6.h(data, this)
                    if (preferences === suspended) return suspended
                } else if (label == 1) {
                    sessions = receiver as hx1
                    ue1.q(result)
                    preferences = result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val map = (preferences as ci1).a()
                // The LinkedHashMap copy keeps the map's iteration order and is a separate object
                // from the one ci1.a returned.
                val preferencesCopy = LinkedHashMap(map)
                hx1.a(sessions, t91(preferencesCopy, true))
                return unit
            }

            // This is a worker loop. On first entry the counter in request.e must be positive.
            // After that it takes an element from channel, runs the consumer from request.c on it,
            // and decrements the counter, finishing with unit when the counter reaches exactly 0.
            14 -> {
                val request = argument as m72
                if (label == 0) {
                    ue1.q(result)
                    // A counter of zero or less at the start stops the block through c0.l and
                    // returns null.
                    if (((request.e as zs2).b as AtomicInteger).get() <= 0) {
                        com.facebook.c0.l("Check failed.")
                        return null
                    }
                } else {
                    // Label 1 means the element arrived after a suspension. The parked consumer is
                    // read back from receiver and invoked with result.
                    if (label == 1) {
                        val consumer = receiver as SuspendBlock
                        ue1.q(result)
                        // receiver is cleared before the call, so this block no longer holds the
                        // consumer while the consumer runs.
                        receiver = null
                        label = 2
                        if (consumer.invoke(result, this) === suspended) return suspended
                    } else if (label == 2) {
                        ue1.q(result)
                    } else {
                        com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Each handled element decrements the counter once. Reaching exactly 0 ends
                    // the worker, and any other value loops back for the next element.
                    if (((request.e as zs2).b as AtomicInteger).decrementAndGet() == 0) return unit
                }
                receive@ while (true) {
                    ra4.f((request.b as hx).coroutineContext)
                    val consumer = request.c as SuspendBlock
                    val channel = request.d as gl
                    // The consumer is parked in receiver and label is set to 1 before anything can
                    // suspend, which is the state the label-1 branch restores.
                    receiver = consumer
                    label = 1
                    // Inlined channel receive: claim a cell, then either take its element or suspend on it.
                    val receiveCounter = gl.c
                    val receiveSegment = gl.g
                    var segment = receiveSegment.get(channel) as yo
                    // Each attempt takes a new index i from receiveCounter and maps it to segment
                    // i / segmentSize and cell i % segmentSize. For example, a size of 32 and i =
                    // 70 give segment 2, cell 6.
                    while (!channel.v()) {
                        val i = receiveCounter.getAndIncrement(channel)
                        val segmentSize = il.b
                        val id = i / segmentSize
                        val index = (i % segmentSize).toInt()
                        val segment2: yo = if (segment.c != id) {
                            // When the cached segment's c differs from the id, channel.o is asked
                            // for that id. A null answer restarts the while loop with a new index.
                            channel.o(id, segment) ?: continue
                        } else {
                            segment
                        }
                        var resOr = channel.G(segment2, index, i, null)
                        val failed = il.m
                        // A result identical to il.m at this first attempt, made without a waiter,
                        // stops the block with "unexpected" and returns null.
                        if (resOr === failed) {
                            com.facebook.c0.l("unexpected")
                            return null
                        }
                        val interrupted = il.o
                        // On il.o this index is given up and the next attempt uses a new one.
                        // segment2 is kept as the starting segment, and segment2.a() runs only
                        // when i is below channel.s().
                        if (resOr === interrupted) {
                            if (i < channel.s()) {
                                segment2.a()
                            }
                            segment = segment2
                            continue
                        }
                        // On il.n, G is tried again with a waiter built from this continuation.
                        // How the waiter is completed depends on that outcome, and waiter.s() then
                        // becomes resOr, which can be the suspension sentinel.
                        if (resOr === il.n) {
                            val waiter = if3.n(c54.e(this))
                            try {
                                val resOr2 = channel.G(segment2, index, i, waiter)
                                if (resOr2 === failed) {
                                    waiter.a(segment2, index)
                                } else if (resOr2 === interrupted) {
                                    if (i < channel.s()) {
                                        segment2.a()
                                    }
                                    var retrySegment = receiveSegment.get(channel) as yo
                                    // This retry repeats the index arithmetic with the waiter
                                    // attached until the waiter gets the q() error, is handed to
                                    // waiter.a, or receives a value through waiter.g. Each of
                                    // these paths leaves the loop with break.
                                    while (true) {
                                        if (channel.v()) {
                                            val error = channel.q()
                                            waiter.resumeWith(tp1(error))
                                            break
                                        }
                                        val retryIndex = receiveCounter.getAndIncrement(channel)
                                        val retrySize = il.b
                                        val retryId = retryIndex / retrySize
                                        val retryCell = (retryIndex % retrySize).toInt()
                                        val found: yo = if (retrySegment.c != retryId) {
                                            channel.o(retryId, retrySegment) ?: continue
                                        } else {
                                            retrySegment
                                        }
                                        val resOr3 = channel.G(found, retryCell, retryIndex, waiter)
                                        retrySegment = found
                                        if (resOr3 === il.m) {
                                            waiter.a(retrySegment, retryCell)
                                            break
                                        }
                                        if (resOr3 !== il.o) {
                                            if (resOr3 === il.n) {
                                                // An il.n answer from a call that already passed a
                                                // waiter is thrown as an IllegalStateException.
                                                throw IllegalStateException("unexpected")
                                            }
                                            retrySegment.a()
                                            waiter.g(resOr3, null)
                                            break
                                        }
                                        if (retryIndex < channel.s()) {
                                            retrySegment.a()
                                        }
                                    }
                                } else {
                                    segment2.a()
                                    waiter.g(resOr2, null)
                                }
                            } catch (e3: Throwable) {
                                waiter.A()
                                throw e3
                            }
                            resOr = waiter.s()
                        } else {
                            segment2.a()
                        }
                        // If resOr is the sentinel, the block suspends with label 1 and the
                        // consumer parked, so the element is later delivered through the label-1
                        // branch.
                        if (resOr === suspended) return suspended
                        receiver = null
                        label = 2
                        // Otherwise the element is handled here with label 2. If the consumer
                        // suspends, the resume goes to the label-2 branch, which performs the same
                        // decrement check.
                        if (consumer.invoke(resOr, this) === suspended) return suspended
                        if (((request.e as zs2).b as AtomicInteger).decrementAndGet() == 0) return unit
                        continue@receive
                    }
                    // The inner loop exits only when channel.v() is true. The value from
                    // channel.q() is then thrown, which ends the worker.
                    val error = channel.q()
                    t02.a
                    throw error
                }
            }

            // This calls c on field a of the b72 receiver with the input and returns that result
            // directly, as case 4 does.
            15 -> {
                if (label == 0) {
                    ue1.q(result)
                    val source = (receiver as b72).a
                    val input = argument as sl0
                    label = 1
                    return source.c(input, this)
                } else if (label == 1) {
                    ue1.q(result)
                    return result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            // The value emitted is the invoke value, which create stored as receiver.
            16 -> {
                if (label == 0) {
                    ue1.q(result)
                    val value = receiver
                    val collector = argument as kf0<Any?>
                    label = 1
                    if (collector.emit(value, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            // This reloads the banner for as long as d51.u(scope) holds, waiting through
            // ue1.g(30000L) between loads. The scope is checked again after each wait because it
            // may have ended during the wait, and label 1 resumes at that same check.
            17 -> {
                val scope = receiver as hx
                if (label == 0) {
                    ue1.q(result)
                } else if (label == 1) {
                    ue1.q(result)
                    if (d51.u(scope)) {
                        (argument as WildBannerAd).load()
                    }
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // On label 0 the loop starts with a wait, so the first load comes only after one
                // full wait.
                while (d51.u(scope)) {
                    receiver = scope
                    label = 1
                    if (ue1.g(30000L, this) === suspended) return suspended
                    if (d51.u(scope)) {
                        (argument as WildBannerAd).load()
                    }
                }
                return unit
            }

            // This starts a cache load only when the ad is not ready, not being shown and not
            // loading, and returns the load's result. Otherwise it returns null at once, which
            // case 19 skips when combining outcomes.
            18 -> {
                val ad = receiver as IWildFullScreenAd
                if (label == 0) {
                    ue1.q(result)
                    if (!ad.isReady && !ad.isBeingShown && !ad.isLoading) {
                        val controller = argument as WildFullScreenAdCacheController
                        label = 1
                        // The ad is loaded with CacheStrategy.PARALLEL, and this block's
                        // continuation receives the result.
                        return WildFullScreenAdCacheController.`loadAdWithAnalytics$default`(
                            controller, receiver as IWildFullScreenAd, CacheStrategy.PARALLEL,
                            null, null, null, null, null, null, null, this, 508, null
                        )
                    }
                    return null
                } else if (label == 1) {
                    ue1.q(result)
                    return result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            // This launches one case-18 block per cached ad through a61.b on the scope, waits for
            // all of them through et0.c, then reduces the outcomes to three flags.
            19 -> {
                val controller = argument as WildFullScreenAdCacheController
                val scope = receiver as hx
                val outcomes: Any?
                if (label == 0) {
                    ue1.q(result)
                    val ads = controller.`getAds$core_release`() as Iterable<IWildFullScreenAd>
                    val loads = ArrayList<Any?>(kr.T(ads, 10))
                    for (item in ads) {
                        val load: Any? = a61.b(
                            scope, null,
                            SuspendBlock(item, controller, null, 18), 3
                        )
                        loads.add(load)
                    }
                    // The scope is stored in receiver before suspending, and the label-1 branch
                    // reads it through the cast made at entry.
                    receiver = scope
                    label = 1
                    outcomes = et0.c(loads, this)
                    if (outcomes === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                    outcomes = result
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // For example, outcomes of one failure with a bid floor and one success set
                // anyFailed and anyHasBidFloorError, with no connection error, so backoff is
                // incremented. If a connection error is added, backoff is not incremented.
                var anyFailed = false
                var anyIsConnectivityError = false
                var anyHasBidFloorError = false
                for (outcome in (outcomes as List<LoadOutcome?>)) {
                    if (outcome != null) {
                        if (outcome.hasFailure) anyFailed = true
                        if (outcome.isConnectionError) anyIsConnectivityError = true
                        if (outcome.hasBidFloor) anyHasBidFloorError = true
                    }
                }
                // The caching flag is cleared before the scope check, so it resets even when the
                // scope is no longer active.
                controller.`isCaching$core_release`().set(false)
                if (d51.u(scope)) {
                    if (anyFailed) {
                        // Backoff is incremented only when a bid-floor failure occurs and no
                        // outcome reports a connection error. Other failures restart caching
                        // without incrementing it.
                        val incrementBackoff = !anyIsConnectivityError && anyHasBidFloorError
                        controller.startCacheWithBackoff(incrementBackoff)
                    } else {
                        // A run with no failures resets the retry count and clears
                        // chainStartedAtMs, so the next failure starts a new chain.
                        controller.`setRetryCount$core_release`(0)
                        controller.chainStartedAtMs.set(null)
                    }
                }
                return unit
            }

            // This runs initializeMediationSuspend on the manager with the hj0 from argument and
            // finishes when it completes.
            20 -> {
                if (label == 0) {
                    ue1.q(result)
                    val manager = receiver as WildlifeAdsManager
                    val initManagers = argument as hj0
                    label = 1
                    if (manager.`initializeMediationSuspend$core_release`(initManagers, this) === suspended) return suspended
                } else if (label == 1) {
                    ue1.q(result)
                } else {
                    com.facebook.c0.l("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                return unit
            }

            else -> {
                // This is used for caseIndex 21 and above. Unlike the other bodies, it reads label
                // before calling ue1.q and accepts any label. Label 0 calls cf5.e with the service
                // and params, and any other label finishes with unit.
                val state = label
                ue1.q(result)
                if (state == 0) {
                    val service = receiver as cf5
                    val params = argument as String
                    label = 1
                    if (cf5.e(service, params, this) === suspended) return suspended
                }
                return unit
            }
        }
    }
}
