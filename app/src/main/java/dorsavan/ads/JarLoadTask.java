/*
 * Callable that reads stored program 1 from the owner's ProgramStore. Mode 0 turns that program
 * into a set of cached file locations. Any other mode returns the stored config, or the default
 * instance when nothing is stored.
 */
package dorsavan.ads;

import java.io.File;
import java.util.concurrent.Callable;

public final class JarLoadTask implements Callable {
    public final int what;
    public final ProgramStoreOwner source;

    public JarLoadTask(ProgramStoreOwner owner, int i) {
        this.what = i;
        this.source = owner;
    }

    @Override
    public final Object call() {
        switch (this.what) {
            case 0:
                // Mode 0: when no program is stored, an event is logged and null is returned
                // instead of file locations.
                ProgramStore store = this.source.store;
                ProtoConfigMessage config = store.getProgram(1);
                if (config == null) {
                    store.eventLogger.log(15315);
                    return null;
                }
                String key = config.getMetadata().getKey();
                // The jar-named file is tried first; if it is absent, the extensionless name is
                // used instead, whether or not that file exists.
                File jarFile = FileHelpers.resolveFile(key, "pcam.jar", store.getCacheDir());
                // getClass() acts as a null check, throwing NullPointerException if resolution
                // returned null.
                jarFile.getClass();
                if (!jarFile.exists()) {
                    jarFile = FileHelpers.resolveFile(key, "pcam", store.getCacheDir());
                    jarFile.getClass();
                }
                File optFile = FileHelpers.resolveFile(key, "pcopt", store.getCacheDir());
                optFile.getClass();
                // An empty name resolves the program's base location under the cache directory,
                // keyed by the metadata key.
                File baseFile = FileHelpers.resolveFile(key, "", store.getCacheDir());
                baseFile.getClass();
                return new ProgramFiles(config.getMetadata(), jarFile, baseFile, optFile);
            default:
                // This mode never returns null: a missing program yields the default config
                // message.
                ProtoConfigMessage stored = this.source.store.getProgram(1);
                if (stored == null) {
                    return ProtoConfigMessage.getDefaultInstance();
                }
                return stored;
        }
    }
}
