/*
 * Query handler that ignores every query without calling its listener, and reports an empty result
 * set and a count of 0.
 */
package dorsavan.ads;

import java.util.Collections;
import java.util.Set;

public final class EmptyResult extends QueryHandler {
    @Override
    public final void handle(HandlerQuery query, QueryListener listener) {
    }

    @Override
    public final Set results() {
        return Collections.emptySet();
    }

    @Override
    public final int resultCount() {
        return 0;
    }
}
