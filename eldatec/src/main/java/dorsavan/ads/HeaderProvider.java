package dorsavan.ads;

import java.util.Map;

/** Builds the header that goes with each Topaz upload. */
public interface HeaderProvider {
    Map<String, String> createHeader();
}
