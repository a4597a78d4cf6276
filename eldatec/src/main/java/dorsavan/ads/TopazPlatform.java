package dorsavan.ads;

/** The store platform a Topaz app ID belongs to; the ID starts with its prefix and a dash. */
public enum TopazPlatform {
    GOOGLE("android");

    public final String prefix;

    TopazPlatform(String prefix) {
        this.prefix = prefix;
    }
}
