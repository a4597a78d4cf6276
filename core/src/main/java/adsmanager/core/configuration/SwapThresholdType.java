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

@kv1
public enum SwapThresholdType {

    PERCENTAGE,

    FIXED,

    PERCENTAGE_AND_FIXED;

    private static final ka0 $ENTRIES = pe4.b(values());
    public static final Companion Companion = new Companion(null);
    private static final nz0 $cachedSerializer$delegate;

    static {
        // The enum serializer is created lazily on first use.
        pf1 serializerInitializer = new pf1(20);
        $cachedSerializer$delegate = on0.g(vz0.PUBLICATION, serializerInitializer);
    }

    private static final xy0 _init_$_anonymous_() {
        // These serialized names are camelCase and differ from the constant names, so renaming a
        // constant leaves them as they are. Reordering constants needs both arrays kept in step
        // with values().
        return uh4.h("adsmanager.core.configuration.SwapThresholdType", values(),
                new String[]{"percentage", "fixed", "percentageAndFixed"}, new Annotation[][]{null, null, null});
    }

    /** Builds the serializer for this enum. */
    public static xy0 createSerializer() {
        // Goes straight to the builder on each call, unlike Companion.serializer(), which returns
        // the cached instance.
        return _init_$_anonymous_();
    }

    public static ka0 getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(x30 marker) {
            this();
        }

        private final xy0 get$cachedSerializer() {
            return (xy0) SwapThresholdType.$cachedSerializer$delegate.getValue();
        }

        public final xy0 serializer() {
            return get$cachedSerializer();
        }
    }
}
