/*
 * Adds two helpers over the networking types. send turns the callback-based Networking.send into a
 * suspending call that resumes with whatever outcome the callback receives. header looks up a
 * response header by name, ignoring case.
 */
package com.beltatia.platform.api.networking;

import com.beltatia.platform.api.Outcome;

import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NetworkingExtensionsKt {

    // Suspends until the networking callback delivers the outcome.
    public static final Object send(Networking networking, NetworkingRequest request, Continuation<? super Outcome<NetworkingResponse, ? extends NetworkingError>> completion) {
        // Wraps the intercepted completion, so the caller resumes on its own dispatcher. It is set
        // up before the request is sent, so the continuation is ready even if the callback fires
        // at once.
        CancellableContinuationImpl waiter = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        waiter.initCancellability();

        final class ResumeOnOutcome extends Lambda implements Function1 {
            final Continuation continuation;

            public ResumeOnOutcome(Continuation continuation) {
                super(1);
                this.continuation = continuation;
            }

            @Override
            public Object invoke(Object outcome) {
                invoke((Outcome) outcome);
                return Unit.INSTANCE;
            }

            public final void invoke(Outcome<NetworkingResponse, ? extends NetworkingError> resolvedOutcome) {
                resolvedOutcome.getClass();
                // Resumes the suspended caller with the outcome as its result value.
                this.continuation.resumeWith(resolvedOutcome);
            }
        }

        networking.send(request, new ResumeOnOutcome(waiter));
        // Returns the outcome directly if the callback already ran; otherwise returns the
        // suspension marker and the caller resumes later.
        return waiter.getResult();
    }

    public static final String header(NetworkingResponse receiver, String name) {
        receiver.getClass();
        name.getClass();
        List<NetworkingHeader> headers = receiver.getHeaders();
        NetworkingHeader match;
        // The search runs from the last header backwards, so when a name repeats the later header
        // wins: with headers A=1 then a=2, looking up "A" gives "2".
        if (headers != null) {
            // Searches from the last header backwards.
            ListIterator<NetworkingHeader> iterator = headers.listIterator(headers.size());

            while(true) {
                if (!iterator.hasPrevious()) {
                    match = null;
                    break;
                }

                match = iterator.previous();
                if (StringsKt.equals(match.getName(), name, true)) {
                    break;
                }
            }

            if (match != null) {
                return match.getValue();
            }
        }
        // Reached when the header list is null or no name matches.
        return null;
    }
}
