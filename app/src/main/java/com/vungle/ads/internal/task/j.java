/*
 * Abstract base whose instances order themselves by the int from a(), with higher values placed
 * first.
 */
package com.vungle.ads.internal.task;

import kotlin.jvm.internal.Intrinsics;

public abstract class j implements com.vungle.ads.internal.executor.h {
    public abstract int a();

    @Override
    public int compareTo(Object obj) {
        // Throws NullPointerException when obj is null.
        obj.getClass();
        if (!(obj instanceof j)) {
            return -1;
        }
        int priority = a();
        // The arguments are swapped to sort in descending order: a()=5 against another's 2 gives
        // compare(2, 5) = -1, so this one comes first.
        return Intrinsics.compare(((j) obj).a(), priority);
    }
}
