/*
 * A final AbstractEntry subtype that adds no members of its own.
 */
package dorsavan.ads;

public final class DefaultEntry extends AbstractEntry {}
