/*
 * Provider that reads the module held by an AppCallCompletionPhoto, casts it to ProvidedModule and
 * checks it before returning it on each get call.
 */
package dorsavan.ads;

public final class ProviderAdapter implements ValueProvider {
    public final AppCallCompletionPhoto source;

    public ProviderAdapter(AppCallCompletionPhoto appCallCompletionPhoto) {
        this.source = appCallCompletionPhoto;
    }

    @Override
    public final Object get() {
        ProvidedModule module = (ProvidedModule) this.source.module;
        GamesErrors.checkProvided(module);
        return module;
    }
}
