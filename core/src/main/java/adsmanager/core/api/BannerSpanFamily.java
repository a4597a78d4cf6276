package adsmanager.core.api;

import java.lang.annotation.Annotation;

import dorsavan.ads.EnumDescriptorInitializer;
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
public enum BannerSpanFamily {
    /**
     * The order here matches the names array below. Adding or reordering constants means editing
     * both.
     */
    TOP_BOTTOM, LEFT_RIGHT;

    private static final ka0 entries = pe4.b(values());

    public static final Companion Companion = new Companion(null);

    private static final nz0 cachedSerializer$delegate = on0.g(vz0.PUBLICATION, new EnumDescriptorInitializer(14));

    public static ka0 getEntries() {
        return entries;
    }

    private static xy0 cachedSerializer_delegate$createSerialDescriptor() {
        // The annotation array holds one null per constant, two in all.
        return uh4.h("adsmanager.core.api.BannerSpanFamily", values(), new String[]{"TOP_BOTTOM", "LEFT_RIGHT"}, new Annotation[][]{null, null});
    }

    public static xy0 getSerialDescriptor() {
        // Creates a fresh descriptor on each call. The cached one is reached through
        // Companion.serializer().
        return cachedSerializer_delegate$createSerialDescriptor();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(x30 marker) {
            this();
        }

        private final xy0 getCachedSerializer() {
            return (xy0) BannerSpanFamily.cachedSerializer$delegate.getValue();
        }

        public final xy0 serializer() {
            return getCachedSerializer();
        }
    }
}
