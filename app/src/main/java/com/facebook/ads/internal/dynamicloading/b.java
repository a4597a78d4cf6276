package com.facebook.ads.internal.dynamicloading;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import dorsavan.ads.ProxyInvocationHandler;

public final class b {
    public Method a;
    public final ProxyInvocationHandler b = new ProxyInvocationHandler(this, 1);

    // Creates a proxy implementing the given interface, backed by this object's invocation handler.
    public Object a(Class interfaceClass) {
        // The proxy class is defined in DynamicLoaderFallback's class loader, so interfaceClass
        // must be an interface visible from that loader.
        return interfaceClass.cast(
                Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(),
                        new Class[]{interfaceClass},
                        b)
        );
    }

}
