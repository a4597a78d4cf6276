/*
 * Returns one part of a request context chosen by kind: 0 the settings, 1 the label, 2 the result
 * of build, and any other kind the params.
 */
package dorsavan.r8;

public final class ValueProvider implements ValueFactory {
    public final int kind;
    public final RequestContext source;

    public ValueProvider(RequestContext requestContext, int i) {
        this.kind = i;
        this.source = requestContext;
    }

    /**
     * Same lookup as kind 0 in get, but typed; settings pass through checkNotNull before being
     * returned, as params do in getParams.
     */
    public final RequestSettings getSettings() {
        RequestSettings settings = (RequestSettings) this.source.settings;
        GamesErrors.checkNotNull(settings);
        return settings;
    }

    public final RequestParams getParams() {
        RequestParams params = (RequestParams) this.source.params;
        GamesErrors.checkNotNull(params);
        return params;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                RequestSettings settings = (RequestSettings) this.source.settings;
                GamesErrors.checkNotNull(settings);
                return settings;
            case 1:
                // Only this case skips checkNotNull, so a null label is returned as is.
                return (String) this.source.label;
            case 2:
                return this.source.build();
            default:
                RequestParams params = (RequestParams) this.source.params;
                GamesErrors.checkNotNull(params);
                return params;
        }
    }
}
