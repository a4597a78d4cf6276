package com.beltatia.platform_unity.utilities.bridging;

/**
 * Error codes the Android bindings attach to their errors.
 */
public final class AndroidBindingErrorCodes {

    /** No context was available to the binding. */
    public static final String NO_CONTEXT = "NO_CONTEXT";

    /**
     * Holds only constants. The private constructor keeps this the single instance.
     */
    public static final AndroidBindingErrorCodes INSTANCE = new AndroidBindingErrorCodes();

    private AndroidBindingErrorCodes() {}
}
