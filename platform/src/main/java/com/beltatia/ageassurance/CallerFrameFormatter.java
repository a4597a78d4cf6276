package com.beltatia.ageassurance;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.Function1;
import dorsavan.ads.MessageFormatter;

/**
 * Formats one stack frame as class name, dot, method name, for example "a.B.run".
 */
final class CallerFrameFormatter extends AbstractFunction implements Function1 {
    public static final CallerFrameFormatter INSTANCE = new CallerFrameFormatter();

    public CallerFrameFormatter() {
        super(1);
    }

    public final CharSequence invoke(StackTraceElement element) {
        return MessageFormatter.join(element.getClassName(), ".", element.getMethodName());
    }

    /**
     * Untyped entry point; an argument that is not a StackTraceElement fails the cast.
     */
    @Override
    public Object invoke(Object element) {
        return invoke((StackTraceElement) element);
    }
}
