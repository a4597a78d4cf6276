/*
 * Delivers payloads to the subscribers in a store, and keeps payloads in a held queue while none
 * are live. emit either appends to that queue, dropping the oldest beyond heldLimit, or queues one
 * delivery of the held payloads plus the new one for the subscribers live at that moment. The
 * callback given to Event calls replay, which queues the held payloads for that single owner and
 * handler. Queue and flag changes all happen under one lock, while drain runs deliveries outside
 * it, one thread at a time, so a handler that emits again has its delivery queued rather than
 * nested.
 */
package com.beltatia.platform.utilities.event;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.utilities.logging.PlatformLog;
import com.beltatia.platform.utilities.logging.PlatformLogLevel;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.collections.ArrayDeque;
import kotlin.Unit;
import kotlin.Pair;

/**
 * An event emitter that holds payloads emitted while no one is subscribed and replays them
 * to a subscriber handed over by the event. When subscribers are live, held payloads are
 * delivered to them together with the new one. By default, it holds an unlimited number
 * of payloads. You can pass in a limit to keep only the most recent ones.
 */
public final class ReplayingEventEmitter<Payload> {
    private final WeakKeyedStore<Function2> store;
    /**
     * Payloads emitted while no subscriber was live, oldest first, never more than heldLimit after
     * emit returns.
     */
    private final ArrayDeque held;
    /**
     * Pending delivery actions in FIFO order; filled under lock and emptied only by drain.
     */
    private final ArrayDeque deliveries;
    private final Object lock;
    /**
     * True while some call is inside drain's loop; read and written only under lock.
     */
    private boolean delivering;
    private final int heldLimit;
    private final Event<Payload> event;

    public ReplayingEventEmitter(){
        // Integer.MAX_VALUE leaves the held queue effectively unbounded.
        this(Integer.MAX_VALUE);
    }

    public ReplayingEventEmitter(int heldLimit) {
        this.heldLimit = heldLimit;
        this.lock = new Object();
        this.store = new WeakKeyedStore<>();
        this.held = new ArrayDeque();
        this.deliveries = new ArrayDeque();
        this.event = new Event<>(store, (Function2) (owner, handler) -> {
            replay(owner, (Function2) handler);
            return Unit.INSTANCE;
        });
    }

    /**
     * Payload-major order: every subscriber gets the first payload before any gets the second. An
     * Exception from one handler is logged at WARN and the loop goes on; an Error is not caught.
     */
    private void deliver(List<? extends Payload> payloads, List<? extends Pair> subscribers){
        for (Payload payload : payloads) {
            for (var subscriberHandlerPair : subscribers) {
                var subscriber = subscriberHandlerPair.getFirst();
                var handler = (Function2) subscriberHandlerPair.getSecond();

                try {
                    handler.invoke(subscriber, payload);
                } catch (Exception e) {
                    PlatformLog.INSTANCE.log(
                            PlatformLogLevel.WARN,
                            "Platform",
                            "A subscriber failed to handle a payload; delivering the rest.",
                            e
                    );
                }
            }
        }
    }

    // Runs queued deliveries outside the lock; only one caller drains at a time.
    private void drain(){
        synchronized (lock) {
            // Another thread, or an outer drain frame on this thread, is already looping and will
            // run the delivery just queued.
            if (delivering) {
                return;
            }
            delivering = true;
        }

        try {
            while(true){
                Function0 delivery = null;
                synchronized (lock) {
                    var hasItems = !deliveries.isEmpty();

                    if(hasItems){
                        delivery = (Function0) deliveries.removeFirst();
                    }else{
                        // The flag is cleared in the same locked block as the empty check, so a
                        // delivery queued right after is picked up by its own drain call.
                        delivering = false;
                    }
                }

                if(delivery != null){
                    delivery.invoke();
                }else{
                    break;
                }
            }
        } catch (Throwable e) {
            // Resetting the flag lets a later emit or replay drain the deliveries still queued.
            synchronized (lock) {
                delivering = false;
            }
            throw e;
        }
    }

    private List<Pair> liveSubscribers(){
        var live = new ArrayList<Pair>();

        // Called under lock, so each delivery uses the subscribers live when it was queued.
        store.forEach(new LiveSubscriberCollector(live));

        return live;
    }

    private void replay(Object owner, Function2 handler) {
        synchronized (lock) {
            // With nothing held, replay queues no delivery.
            if (held.isEmpty()) {
                return;
            }

            var payloads = takeHeld();
            deliveries.addLast((Function0) () -> {
                deliver(payloads, List.of(new Pair(owner, handler)));
                return Unit.INSTANCE;
            });
        }
        drain();
    }

    private List<Payload> takeHeld(){
        // Copied before clearing because the delivery runs later, outside the lock.
        var list = new ArrayList<Payload>(held);
        held.clear();

        return list;
    }


    public void clearSubscribers(){
        // Held payloads are left untouched.
        store.clear();
    }

    public void emit(Payload payload){
        synchronized (lock) {
            var live = liveSubscribers();

            if (live.isEmpty()) {
                held.addLast(payload);
                // E.g. heldLimit 2 and emits a, b, c with no subscribers leave [b, c]; a limit of
                // 0 keeps nothing.
                while (held.size() > heldLimit) {
                    held.removeFirst();
                }
                return;
            }

            // Held payloads come first, so subscribers see them in emission order before the new
            // payload.
            var payloads = new ArrayList<Payload>(takeHeld());
            payloads.add(payload);
            deliveries.addLast((Function0) () -> {
                deliver(payloads, live);
                return Unit.INSTANCE;
            });
        }
        drain();
    }

    public Event<Payload> getEvent(){
        return event;
    }
}
