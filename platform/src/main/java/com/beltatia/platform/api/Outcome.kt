/*
 * Holds either a success value or a failure error as one result type.
 */
package com.beltatia.platform.api

sealed interface Outcome<out T, out E> {
    /**
     * Nothing as the error type lets Success match any Outcome.
     */
    data class Success<T>(val value: T) : Outcome<T, Nothing>
    data class Failure<E>(val error: E) : Outcome<Nothing, E>
}
