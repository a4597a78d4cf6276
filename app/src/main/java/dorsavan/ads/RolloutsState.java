/*
 * Immutable value wrapping a list of rollout assignments, with equality, hashing and text based on
 * that list alone.
 */
package dorsavan.ads;

import java.util.List;

public final class RolloutsState extends BaseRolloutsState {
    public final List rolloutAssignments;

    public RolloutsState(List rolloutAssignments) {
        this.rolloutAssignments = rolloutAssignments;
    }

    @Override
    public boolean equals(Object o) {
        return o == this ||
                o instanceof BaseRolloutsState &&
                this.rolloutAssignments.equals(((RolloutsState) (BaseRolloutsState) o).rolloutAssignments);
    }

    @Override
    public int hashCode() {
        // 0xF4243 is 1000003, the same seed the other value classes use. With a single field, the
        // hash is just the seed XOR the list's hash.
        int h = 0xF4243;
        return h ^ this.rolloutAssignments.hashCode();
    }

    @Override
    public String toString() {
        return "RolloutsState{rolloutAssignments=" + this.rolloutAssignments + "}";
    }
}
