/*
 * Runs lambdas on the Android main thread through RxJava. Fire-and-forget subscriptions are kept
 * in one shared CompositeDisposable. disposeEverything clears that container and replaces it, so
 * later additions go into a fresh one.
 */
package com.brirarix.libs.ads.core.utils

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RxUtils {

    private var disposables = CompositeDisposable()

    fun Disposable.addToSubscriptions() {
        disposables.add(this)
    }

    fun disposeEverything() {
        disposables.clear()
        disposables = CompositeDisposable()
    }

    fun executeOnUiThread(action: () -> Unit) {
        Completable.fromCallable { action() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .addToSubscriptions()
    }

    /**
     * blockingGet makes the calling thread wait for the main-thread result, and it rethrows any
     * error raised by action.
     */
    fun <T> getOnUiThread(action: () -> T): T {
        return Single.fromCallable { action() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .blockingGet()
    }
}
