package com.beltatia.platform.api;

import dorsavan.host.lz0;
import dorsavan.host.tb2;
import dorsavan.host.xj0;

final class Event$subscribe$entry$1 extends lz0 implements xj0 {

  final xj0 $handler;

  public Event$subscribe$entry$1(xj0 function2) {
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
    return tb2.a;
  }

}
