/*
 * Three event kinds: a click, a selection and a text change.
 */
package dorsavan.ads;

public enum EventType2 {
   CLICK,
   SELECTED,
   TEXT_CHANGED
}
