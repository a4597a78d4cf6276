/*
 * Wraps a handler so Event can store it per subscriber; invoking it checks the first argument,
 * passes both arguments to the handler and returns Unit.
 */
package com.beltatia.platform.api;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class SubscriptionEntry extends Lambda implements Function2 {

  final Function2 $handler;

  public SubscriptionEntry(Function2 function2) {
    // Declares arity two, matching Function2.
    super(2);
    this.$handler = function2;
  }

  public final void handle(Object any, Object any2) {
    // A null first argument throws NullPointerException; the second may be null.
    any.getClass();
    this.$handler.invoke(any, any2);
  }

  @Override
  public Object invoke(Object any, Object any2) {
    handle(any, any2);
    return Unit.INSTANCE;
  }

}
