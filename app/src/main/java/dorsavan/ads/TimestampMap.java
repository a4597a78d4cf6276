/*
 * Holds two optional Long bounds and exposes them as a map keyed by Integer 0 for the lower bound
 * and 1 for the upper. A null bound is stored as a null value rather than being left out.
 */
package dorsavan.ads;

import java.util.HashMap;

public final class TimestampMap extends FieldMapModel {

    public Long lowerBound;
    public Long upperBound;

    @Override
    public HashMap toMap() {
        HashMap map = new HashMap();
        map.put(0, this.lowerBound);
        map.put(1, this.upperBound);
        return map;
    }
}
