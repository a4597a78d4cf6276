package dorsavan.ads;

/** The version of the Topaz upload format that this library sends. */
public final class LibraryVersion {
    public static int value = 1;

    private LibraryVersion() {
    }
}
