/*
 * Formats one stack frame as "className.methodName" through the shared INSTANCE, which
 * AdIdSwapperKt.getCallerTrace passes to joinToString.
 */
package com.beltatia.ageassurance;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CallerFrameFormatter extends Lambda implements Function1 {
    public static final CallerFrameFormatter INSTANCE = new CallerFrameFormatter();

    public CallerFrameFormatter() {
        super(1);
    }

    public final CharSequence invoke(StackTraceElement element) {
        return element.getClassName() + "." + element.getMethodName();
    }

    /**
     * Generic entry point; it casts its argument, so anything other than a StackTraceElement
     * throws ClassCastException.
     */
    @Override
    public Object invoke(Object element) {
        return invoke((StackTraceElement) element);
    }
}
