package com.solsalor.fdk;

/** Receives the result of one Flexion request. */
public interface ResultHandler<T> {
    void accept(T result);
}
