/*
 * Ignores host and config and returns a new DefaultComponent on each call.
 */
package dorsavan.ads;

public final class HandlerFactory implements ComponentFactory {

    @Override
    public final Component create(ComponentHost host, ComponentConfig config) {
        return new DefaultComponent();
    }
}
