/*
 * Holds either a success value or an AdError, with helpers to read, transform and observe it.
 * `map` and `flatMap` run the transform only on Success and return a Failure unchanged. This works
 * because Failure is `AdResult<Nothing>` and T is covariant. `onSuccess` and `onFailure` run their
 * action for the matching case and return the same instance, so calls can be chained.
 */
package adsmanager.core.utils

import adsmanager.core.api.AdError

sealed class AdResult<out T> {
    data class Success<T>(val value: T) : AdResult<T>()
    data class Failure(val error: AdError) : AdResult<Nothing>()

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrNull(): T? = when (this) {
        is Success -> value
        is Failure -> null
    }

    fun exceptionOrNull(): AdError? = when (this) {
        is Success -> null
        is Failure -> error
    }

    fun <R> map(transform: (T) -> R): AdResult<R> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    fun <R> flatMap(transform: (T) -> AdResult<R>): AdResult<R> = when (this) {
        is Success -> transform(value)
        is Failure -> this
    }

    fun onSuccess(action: (T) -> Unit): AdResult<T> {
        if (this is Success) action(value)
        return this
    }

    fun onFailure(action: (AdError) -> Unit): AdResult<T> {
        if (this is Failure) action(error)
        return this
    }

    companion object {
        fun <T> success(value: T): AdResult<T> = Success(value)
        fun <T> failure(error: AdError): AdResult<T> = Failure(error)
    }
}
