/*
 * A state with no payload that only records whether it is active; toString prints Empty{Active}
 * when active and Empty{New} otherwise.
 */
package dorsavan.ads;

public final class EmptyState implements ActiveState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final Payload getPayload() {
        // Always null because this state carries no payload, so callers must not dereference the
        // result.
        return null;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Empty{");
        builder.append(this.active ? "Active" : "New");
        builder.append('}');
        return builder.toString();
    }
}
