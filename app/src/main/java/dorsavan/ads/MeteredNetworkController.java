/*
 * Judges the metered-network constraint for work specs whose network type is 5: isConstraintMet
 * reports true when the network is disconnected or, from API 26, metered.
 */
package dorsavan.ads;

import android.os.Build;

public final class MeteredNetworkController extends BaseConstraintController {
    public static final String TAG = LogManager.tagWithPrefix("NetworkMeteredCtrlr");

    @Override
    public final boolean matchesWorkSpec(WorkSpec workSpec) {
        return workSpec.constraints.networkType == 5;
    }

    @Override
    public final boolean isConstraintMet(Object value) {
        NetworkState state = (NetworkState) value;
        // Below API 26 only connectivity counts, and the warning is logged on every call.
        if (Build.VERSION.SDK_INT < 26) {
            LogManager logger = LogManager.get();
            Throwable[] throwables = new Throwable[0];
            logger.warning(TAG,
                "Metered network constraint is not supported before API 26, only checking for connected state.",
                throwables);
            return !state.connected;
        }
        return !state.connected || !state.metered;
    }

    public MeteredNetworkController(ConstraintTracker tracker) {
        super(tracker);
    }
}
