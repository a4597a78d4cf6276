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
public enum BannerAutoPosition {
    /**
     * Declaration order fixes the ordinals. The names array in the descriptor below lists these
     * constants in the same order and must be kept in step.
     */
    LEFT_RIGHT, TOP_BOTTOM, TOP, BOTTOM, LEFT, RIGHT, TOP_RIGHT, TOP_LEFT;

    private static final ka0 entries = pe4.b(values());

    public static final Companion Companion = new Companion(null);

    private static final nz0 cachedSerializer$delegate = on0.g(vz0.PUBLICATION, new EnumDescriptorInitializer(9));

    public static ka0 getEntries() {
        return entries;
    }

    private static xy0 cachedSerializer_delegate$createSerialDescriptor() {
        // There is one null annotation slot per constant, so this length must match the names
        // array.
        return uh4.h("adsmanager.core.api.BannerAutoPosition", values(), new String[]{"LEFT_RIGHT", "TOP_BOTTOM", "TOP", "BOTTOM", "LEFT", "RIGHT", "TOP_RIGHT", "TOP_LEFT"}, new Annotation[][]{null, null, null, null, null, null, null, null});
    }

    public static xy0 getSerialDescriptor() {
        // Builds a new descriptor on every call rather than reading the cached serializer.
        return cachedSerializer_delegate$createSerialDescriptor();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(x30 marker) {
            this();
        }

        private final xy0 getCachedSerializer() {
            return (xy0) BannerAutoPosition.cachedSerializer$delegate.getValue();
        }

        public final xy0 serializer() {
            return getCachedSerializer();
        }
    }
}
