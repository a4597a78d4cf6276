/*
 * A SignalProvider that additionally exposes a SignalDescriptor via getDescriptor.
 */
package dorsavan.ads;

public interface SignalSource extends SignalProvider {
    SignalDescriptor getDescriptor();
}
