/*
 * Chooses and constructs the analytics wrapper the app can run with. build() tries stacks in a
 * fixed order, TOPAZ first and then PLATFORM. It invokes each factory and then calls the wrapper's
 * read methods at once, so a missing or outdated library shows up as a linkage error inside the
 * attempt loop. Missing classes move on to the next stack, and an initializer failure aborts.
 * Other linkage errors are collected, so if nothing succeeds, the thrown message names the
 * outdated stack, PLATFORM in preference to TOPAZ.
 */
package adsmanager.core.api;

import adsmanager.core.legacy.TFGLegacyWrapper;
import adsmanager.core.platform.WLPPlatformWrapper;

import android.app.Activity;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlatformWrapperBuilder {

    public static final Companion Companion = new Companion(null);

    /** Static forms of the companion's entry points, for Kotlin callers. */
    public static IPlatformWrapper build(Activity activity) { return Companion.build(activity); }

    /**
     * Returns "PLATFORM" for a WLPPlatformWrapper, "TOPAZ" for a TFGLegacyWrapper, and "UNKNOWN"
     * for anything else, including null.
     */
    public static String analyticsStackName(IPlatformWrapper wrapper) { return Companion.analyticsStackName(wrapper); }

    /**
     * Attempt order used by build(); filled in by the static initializer at the end of the class.
     */
    private static final List<Companion.StackAttempt> defaultAttempts;

    /**
     * Constructs a WLPPlatformWrapper directly, skipping the probing and error translation that
     * build() performs.
     */
    public static IPlatformWrapper createPlatformWrapper(Activity activity) {
        return newPlatformWrapper(activity);
    }

    /**
     * Constructs a TFGLegacyWrapper directly, with no probing and no error translation.
     */
    public static IPlatformWrapper createLegacyWrapper(Activity activity) {
        return newLegacyWrapper(activity);
    }

    private static final IPlatformWrapper newLegacyWrapper(Activity activity) {
        return new TFGLegacyWrapper(activity);
    }

    private static final IPlatformWrapper newPlatformWrapper(Activity activity) {
        return new WLPPlatformWrapper(activity);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final class StackAttempt {

            /**
             * Takes the Activity and returns the wrapper; it is untyped, so build$core_release
             * casts its result to IPlatformWrapper.
             */
            private final Function1 factory;

            /**
             * Label compared with "PLATFORM" and "TOPAZ" to choose the final error message, and
             * quoted in the initializer-failure message.
             */
            private final String stack;

            public StackAttempt(String stack, Function1 factory) {
                this.stack = stack;
                this.factory = factory;
            }

            public final String getStack() {
                return this.stack;
            }

            public final Function1 getFactory() {
                return this.factory;
            }
        }

        public final String analyticsStackName(IPlatformWrapper wrapper) {
            return wrapper instanceof WLPPlatformWrapper ? "PLATFORM" : wrapper instanceof TFGLegacyWrapper ? "TOPAZ" : "UNKNOWN";
        }

        /**
         * Runs the block and discards any Exception; Errors, including LinkageError, still
         * propagate.
         */
        private final void touch(Function0 block) {
            try {
                block.invoke();
            } catch (Exception e) {
                // ignored
            }
        }

        // Calls into the wrapper's vendor API; exceptions are ignored, linkage errors reach the caller.
        private final void touchVendorApi(IPlatformWrapper wrapper) {
            // Each getter has its own try, so an exception from one getter still lets the rest run
            // and link; a missing vendor method therefore throws while still inside build's
            // attempt loop.
            try {
                wrapper.isFirstSession();
            } catch (Exception e) {
                // ignored
            }
            try {
                wrapper.getFirstInstallId();
            } catch (Exception e) {
                // ignored
            }
            try {
                wrapper.getSessionCount();
            } catch (Exception e) {
                // ignored
            }
            try {
                wrapper.getActivateDateTimestamp();
            } catch (Exception e) {
                // ignored
            }
        }

        /**
         * Exposes the default list so that build$core_release can be called with it or with a
         * different list.
         */
        public final List<StackAttempt> getDefaultAttempts$core_release() {
            return PlatformWrapperBuilder.defaultAttempts;
        }

        public final IPlatformWrapper build(Activity activity) {
            return build$core_release(activity, getDefaultAttempts$core_release());
        }

        /**
         * Attempts run in list order and the first success returns. An empty list goes straight to
         * the not-found exception. Exceptions thrown by a factory are not caught and leave
         * this method.
         */
        public final IPlatformWrapper build$core_release(Activity activity, List<StackAttempt> attempts) {
            // Keyed by stack label; insertion order follows the attempts, and a label that appears
            // twice keeps only its last error.
            Map<String, LinkageError> linkageErrors = new LinkedHashMap<>();
            for (StackAttempt attempt : attempts) {
                // Catch order matters: NoClassDefFoundError and ExceptionInInitializerError are
                // both LinkageError subclasses, so they must come before the general LinkageError
                // catch or they would be recorded as an outdated library.
                try {
                    IPlatformWrapper wrapper = (IPlatformWrapper) attempt.getFactory().invoke(activity);
                    touchVendorApi(wrapper);
                    return wrapper;
                } catch (NoClassDefFoundError e) {
                    // The stack is not on the classpath; try the next one.
                } catch (ExceptionInInitializerError e) {
                    // A stack whose classes exist but whose static setup threw is rethrown at once
                    // with the cause, instead of falling back to the next stack.
                    throw new IllegalStateException("[WildAdsSDK] The " + attempt.getStack()
                            + " analytics stack is present but failed to initialize (" + e.getCause()
                            + "). This is not a version problem, and the Ads SDK will not quietly bind a different stack and report this game's ads analytics somewhere it did not choose \u2014 fix that stack's setup.",
                            e);
                } catch (LinkageError e) {
                    // Other linkage errors, such as NoSuchMethodError from an older library, are
                    // held so that later stacks can still be tried.
                    linkageErrors.put(attempt.getStack(), e);
                }
            }
            // Reached only when no attempt succeeded and none hit an initializer error. Example
            // with the default order: TOPAZ throws NoClassDefFoundError and is skipped, and
            // PLATFORM throws NoSuchMethodError, so the PLATFORM message is thrown.
            if (linkageErrors.containsKey("PLATFORM")) {
                LinkageError error = linkageErrors.get("PLATFORM");
                throw new IllegalStateException(String.join("", "[WildAdsSDK] The platform sdk on this app's classpath is older than this SDK supports: com.beltatia:platform must resolve to 1.55.0 or newer (missing: ",
                        error != null ? error.getMessage() : null, "). Move the pin."), error);
            }
            if (linkageErrors.containsKey("TOPAZ")) {
                LinkageError error = linkageErrors.get("TOPAZ");
                throw new IllegalStateException(String.join("", "[WildAdsSDK] The standalone analytics sdk on this app's classpath is older than this SDK supports: com.eldatec.libs:analytics must resolve to 2.0.0 or newer (missing: ",
                        error != null ? error.getMessage() : null, "). Move the pin."), error);
            }
            // Thrown when the list is empty or every attempt failed with NoClassDefFoundError.
            throw new IllegalStateException("[WildAdsSDK] No analytics stack found in this app. The Ads SDK ships neither: the app must declare and initialize its own analytics dependency, either com.beltatia:platform (>= 1.55.0) or com.eldatec.libs:analytics (>= 2.0.0), before constructing WildlifeAdsManager.");
        }
    }

    static {
        // TOPAZ comes first, so when both stacks are present and working, build() returns the
        // legacy wrapper.
        defaultAttempts = CollectionsKt.listOf(new Companion.StackAttempt[]{
                new Companion.StackAttempt("TOPAZ", a -> newLegacyWrapper((Activity) a)),
                new Companion.StackAttempt("PLATFORM", a -> newPlatformWrapper((Activity) a))});
    }
}
