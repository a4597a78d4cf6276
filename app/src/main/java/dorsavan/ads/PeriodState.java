/*
 * Mutable description of a media period: its id, manifest, window index, duration, placeholder
 * flag and ad playback state. set overwrites every field and resets the ad state to
 * AdPlaybackState.EMPTY, so any ad state assigned before set is lost. The ad queries read from
 * adPlaybackState. equals and hashCode cover all six fields.
 */
package dorsavan.ads;

import java.util.Objects;

public final class PeriodState {

    public Object id;
    public Object manifest;
    public int windowIndex;
    public long durationUs;
    public AdPlaybackState adPlaybackState;
    public boolean isPlaceholder;

    static {
        // the computed keys are not kept
        String description = BuildInfo.DESCRIPTION;
        Integer.toString(0, 36);
        Integer.toString(1, 36);
        Integer.toString(2, 36);
        Integer.toString(3, 36);
        Integer.toString(4, 36);
        Integer.toString(5, 36);
    }

    /**
     * A new instance starts with EMPTY ad state; the other fields keep the Java defaults of null,
     * 0 and false.
     */
    public PeriodState() {
        this.adPlaybackState = AdPlaybackState.EMPTY;
    }

    public void set(int windowIndex, long durationUs, Object id, Object manifest, boolean isPlaceholder) {
        AdPlaybackState adPlaybackState = AdPlaybackState.EMPTY;
        this.manifest = manifest;
        this.id = id;
        this.windowIndex = windowIndex;
        this.durationUs = durationUs;
        this.adPlaybackState = adPlaybackState;
        this.isPlaceholder = isPlaceholder;
    }

    public long getAdDurationUs(int adGroupIndex, int adIndexInAdGroup) {
        AdGroupSet adGroup = adPlaybackState.getAdGroup(adGroupIndex);
        // When adGroupCount is -1, the method returns the constant -9223372036854775807, which is
        // Long.MIN_VALUE + 1. Otherwise it reads adGroupTimesUs at the ad's index, and that index
        // must be within the array.
        return adGroup.adGroupCount != -1 ? adGroup.adGroupTimesUs[adIndexInAdGroup] : -9223372036854775807L;
    }

    /**
     * Only checks that getAdGroup completes and returns a non-null group; nothing is returned.
     */
    public final void checkAdGroup(int adGroupIndex) { this.adPlaybackState.getAdGroup(adGroupIndex).getClass(); }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && PeriodState.class.equals(obj.getClass())) {
            PeriodState other = (PeriodState) obj;
            return Objects.equals(this.manifest, other.manifest) &&
                Objects.equals(this.id, other.id) &&
                this.windowIndex == other.windowIndex &&
                this.durationUs == other.durationUs &&
                this.isPlaceholder == other.isPlaceholder &&
                Objects.equals(this.adPlaybackState, other.adPlaybackState);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash starts at 217 (7 * 31) and adds the id without multiplying, then folds in each
        // later field with a factor of 31. The placeholder step uses 961 (31 * 31), and the result
        // is multiplied by 31 once more at the end. durationUs is folded to an int by XORing its
        // high and low halves.
        int result = 217;
        result = result + (this.id == null ? 0 : this.id.hashCode());
        result = 31 * result + (this.manifest == null ? 0 : this.manifest.hashCode());
        result = 31 * result + this.windowIndex;
        result = 31 * result + (int)(this.durationUs ^ this.durationUs >>> 32);
        result = 961 * result + (this.isPlaceholder ? 1 : 0);
        result = 31 * result + this.adPlaybackState.hashCode();
        return 31 * result;
    }
}
