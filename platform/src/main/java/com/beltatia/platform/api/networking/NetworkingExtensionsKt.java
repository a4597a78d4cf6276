package com.beltatia.platform.api.networking;

import com.beltatia.platform.api.Outcome;

import java.util.List;
import java.util.ListIterator;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.CoroutineWaiter;
import dorsavan.ads.MapEquality;
import dorsavan.ads.ResultContinuation;
import dorsavan.ads.SuspendContinuation;
import dorsavan.ads.TextComparisons;
import dorsavan.ads.UnaryFunction;
import dorsavan.ads.UnitValue;

public final class NetworkingExtensionsKt {

    // Suspends until the networking callback delivers the outcome.
    public static final Object send(Networking networking, NetworkingRequest request, SuspendContinuation<? super Outcome<NetworkingResponse, ? extends NetworkingError>> completion) {
        CoroutineWaiter waiter = new CoroutineWaiter(1, MapEquality.intercepted(completion));
        waiter.initCancellability();

        final class ResumeOnOutcome extends AbstractFunction implements UnaryFunction {
            final ResultContinuation continuation;

            public ResumeOnOutcome(ResultContinuation continuation) {
                super(1);
                this.continuation = continuation;
            }

            @Override
            public Object invoke(Object outcome) {
                invoke((Outcome) outcome);
                return UnitValue.INSTANCE;
            }

            public final void invoke(Outcome<NetworkingResponse, ? extends NetworkingError> resolvedOutcome) {
                resolvedOutcome.getClass();
                // The continuation resumes with the Outcome value itself, so network errors reach
                // the caller as Outcome.Failure rather than as thrown exceptions.
                this.continuation.resumeWith(resolvedOutcome);
            }
        }

        networking.send(request, new ResumeOnOutcome(waiter));
        return waiter.getResult();
    }

    /**
     * Header names match without regard to case, and the last matching header wins. For example,
     * with "X-A: 1" followed by "x-a: 2", a lookup of "X-A" returns "2". The result is null when
     * the headers list is null or nothing matches.
     */
    public static final String header(NetworkingResponse receiver, String name) {
        receiver.getClass();
        name.getClass();
        List<NetworkingHeader> headers = receiver.getHeaders();
        NetworkingHeader match;
        if (headers != null) {
            // Searches from the last header backwards.
            ListIterator<NetworkingHeader> iterator = headers.listIterator(headers.size());

            while(true) {
                if (!iterator.hasPrevious()) {
                    match = null;
                    break;
                }

                match = iterator.previous();
                if (TextComparisons.equalsIgnoreCase(match.getName(), name)) {
                    break;
                }
            }

            if (match != null) {
                return match.getValue();
            }
        }
        return null;
    }
}
