/*
 * Static helpers that transform one side of an Outcome and pass the other side through: map
 * rewrites a Success value, and mapError rewrites a Failure error.
 */
package com.beltatia.platform.api;


import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

public final class OutcomeKt {
    /**
     * Example: map on Success(2) with x -> x * 10 builds a new Success(20), while a Failure comes
     * back as the same object, only cast.
     */
    public static final <T, E, R> Outcome<R, E> map(Outcome<? extends T, ? extends E> outcome, Function1 transform) {
        if (outcome instanceof Outcome.Success) {
            return new Outcome.Success(transform.invoke(((Outcome.Success) outcome).getValue()));
        }
        if (outcome instanceof Outcome.Failure) {
            return (Outcome<R, E>) ((Outcome.Failure) outcome);
        }
        // Reached when outcome is null or is neither a Success nor a Failure.
        throw new NoWhenBranchMatchedException();
    }

    public static final <T, E, F> Outcome<T, F> mapError(Outcome<? extends T, ? extends E> outcome, Function1 transform) {
        if (outcome instanceof Outcome.Success) {
            return (Outcome<T, F>) ((Outcome.Success) outcome);
        }
        if (outcome instanceof Outcome.Failure) {
            return new Outcome.Failure(transform.invoke(((Outcome.Failure) outcome).getError()));
        }
        throw new NoWhenBranchMatchedException();
    }
}
