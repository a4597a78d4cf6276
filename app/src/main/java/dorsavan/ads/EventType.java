/*
 * Kinds of ad event that can be recorded: a query, a view or a click.
 */
package dorsavan.ads;

public enum EventType {

    QUERY, VIEW, CLICK;

}
