/*
 * Event consumer that notifies an EventHandler from shared EventState: kind 0 calls notifyActive
 * and kind 1 calls notifyPayload.
 */
package dorsavan.ads;

public final class ResultCallback implements EventConsumer {
    public final int kind;
    public final EventState source;

    public ResultCallback(EventState state) {
        this.kind = 0;
        this.source = state;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        EventState state = this.source;
        // The argument must be an EventHandler; anything else raises ClassCastException.
        EventHandler handler = (EventHandler) obj;
        switch (kind) {
            case 0: {
                int version = EventDispatcher.dispatchVersion;
                boolean active = state.active;
                handler.notifyActive();
                return;
            }
            default: {
                int version = EventDispatcher.dispatchVersion;
                EventPayload payload = state.payload;
                handler.notifyPayload();
                return;
            }
        }
    }

    /**
     * The integer argument is ignored; calling this constructor alone selects kind 1.
     */
    public ResultCallback(EventState state, int i) {
        this.kind = 1;
        this.source = state;
    }
}
