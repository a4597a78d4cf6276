package adsmanager.core.configuration;

import java.lang.annotation.Annotation;

import dorsavan.ads.ka0;
import dorsavan.ads.kv1;
import dorsavan.ads.nz0;
import dorsavan.ads.on0;
import dorsavan.ads.pe4;
import dorsavan.ads.pf1;
import dorsavan.ads.uh4;
import dorsavan.ads.vz0;
import dorsavan.ads.x30;
import dorsavan.ads.xy0;

/**
 * Serializable enum; serializer() on Companion hands out one lazily built, cached serializer.
 */
@kv1
public enum PreviousSessionFallback {

    NONE,

    LAST_IMPRESSION,

    LAST_CACHED,

    LAST_IMPRESSION_ANY_TYPE;

    /**
     * Built once from values() at class initialization; getEntries() returns this same instance
     * every time.
     */
    private static final ka0 $ENTRIES = pe4.b(values());
    public static final Companion Companion = new Companion(null);
    private static final nz0 $cachedSerializer$delegate;

    static {
        // The enum serializer is created lazily on first use.
        pf1 serializerInitializer = new pf1(16);
        $cachedSerializer$delegate = on0.g(vz0.PUBLICATION, serializerInitializer);
    }

    private static final xy0 _init_$_anonymous_() {
        // The name and annotation arrays hold one entry per constant in declaration order, so
        // adding or reordering a constant means editing both.
        return uh4.h("adsmanager.core.configuration.PreviousSessionFallback", values(),
                new String[]{"NONE", "LAST_IMPRESSION", "LAST_CACHED", "LAST_IMPRESSION_ANY_TYPE"},
                new Annotation[][]{null, null, null, null});
    }

    /** Builds the serializer for this enum. */
    public static xy0 createSerializer() {
        return _init_$_anonymous_();
    }

    public static ka0 getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The argument is ignored; null is passed when the single instance is created.
         */
        public Companion(x30 marker) {
            this();
        }

        private final xy0 get$cachedSerializer() {
            return (xy0) PreviousSessionFallback.$cachedSerializer$delegate.getValue();
        }

        public final xy0 serializer() {
            return get$cachedSerializer();
        }
    }
}
