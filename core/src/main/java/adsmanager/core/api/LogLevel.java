package adsmanager.core.api;

import java.lang.annotation.Annotation;

import dorsavan.ads.LogLevelInitializer;
import dorsavan.ads.ka0;
import dorsavan.ads.kv1;
import dorsavan.ads.nz0;
import dorsavan.ads.on0;
import dorsavan.ads.pe4;
import dorsavan.ads.uh4;
import dorsavan.ads.vz0;
import dorsavan.ads.x30;
import dorsavan.ads.xy0;

@kv1
public enum LogLevel {
    /**
     * Declaration order sets ordinal(). The names array in the descriptor below repeats this order
     * and must change with it.
     */
    VERBOSE, DEBUG, INFO, WARNING, ERROR;

    private static final ka0 entries = pe4.b(values());

    public static final Companion Companion = new Companion(null);

    private static final nz0 cachedSerializer$delegate = on0.g(vz0.PUBLICATION, new LogLevelInitializer(16));

    public static ka0 getEntries() {
        return entries;
    }

    private static xy0 cachedSerializer_delegate$createSerialDescriptor() {
        return uh4.h("adsmanager.core.api.LogLevel", values(), new String[]{"VERBOSE", "DEBUG", "INFO", "WARNING", "ERROR"}, new Annotation[][]{null, null, null, null, null});
    }

    public static xy0 getSerialDescriptor() {
        // Returns a newly built descriptor on each call, while Companion.serializer() returns the
        // cached one.
        return cachedSerializer_delegate$createSerialDescriptor();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(x30 marker) {
            this();
        }

        private final xy0 getCachedSerializer() {
            return (xy0) LogLevel.cachedSerializer$delegate.getValue();
        }

        public final xy0 serializer() {
            return getCachedSerializer();
        }
    }
}
