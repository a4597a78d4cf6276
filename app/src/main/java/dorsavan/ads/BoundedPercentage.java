/*
 * Value object holding a name, a min and max bound, a percent and a count, with field-by-field
 * equality, hashing and a labelled text form.
 */
package dorsavan.ads;

import java.util.Arrays;

public final class BoundedPercentage {
    public final String name;
    public final double minBound;
    public final double maxBound;
    public final double percent;
    public final int count;

    public BoundedPercentage(String name, double minBound, double maxBound, double percent, int count) {
        this.name = name;
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.percent = percent;
        this.count = count;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof BoundedPercentage)) {
            return false;
        } else {
            BoundedPercentage that = (BoundedPercentage) other;
            // The bounds compare with ==, so a NaN bound never matches and 0.0 equals -0.0;
            // percent uses Double.compare, where NaN matches NaN and 0.0 differs from -0.0.
            return KotlinChecks.areEqual(this.name, that.name) && this.maxBound == that.maxBound && this.minBound == that.minBound && this.count == that.count && Double.compare(this.percent, that.percent) == 0;
        }
    }

    @Override
    public final int hashCode() {
        Double boxedMax = this.maxBound;
        Double boxedMin = this.minBound;
        Double boxedPercent = this.percent;
        Integer boxedCount = this.count;
        // Hashes name, maxBound, minBound, percent and count in that order, boxed into one array.
        return Arrays.hashCode(new Object[]{this.name, boxedMax, boxedMin, boxedPercent, boxedCount});
    }

    @Override
    public final String toString() {
        AppCallCompletion helper = new AppCallCompletion(this);
        helper.add(this.name, "name");
        helper.add(this.minBound, "minBound");
        helper.add(this.maxBound, "maxBound");
        helper.add(this.percent, "percent");
        helper.add(this.count, "count");
        return helper.toString();
    }
}
