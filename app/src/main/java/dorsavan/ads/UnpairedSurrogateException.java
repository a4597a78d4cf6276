package dorsavan.ads;

/**
 * Thrown when a surrogate code unit has no matching partner.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
  /**
   * The message names the offending index and the total size.
   */
  public UnpairedSurrogateException(int index, int size) {
    super("Unpaired surrogate at index " + index + " of " + size);
  }
}
