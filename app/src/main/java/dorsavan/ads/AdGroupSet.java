/*
 * Holds parallel per-index ad arrays (states, media sources, media infos, times, ids) with a
 * count, and derives one Uri per source at construction. The constructor stores every given array
 * by reference, so later writes to those arrays show through this object and change its hash.
 * equals and hashCode compare array contents and leave out the derived adUris.
 */
package dorsavan.ads;

import android.net.Uri;

import java.util.Arrays;

public final class AdGroupSet {
    public final int adGroupCount;
    public final AdMediaSource[] adGroups;
    public final long[] adGroupTimesUs;
    public final String[] adIds;
    public final int[] adStates;
    public final Uri[] adUris;
    public final AdMediaInfo[] adMediaInfos;

    static {
        String buildInfo = BuildInfo.value;
        Integer.toString(0, 36);
        Integer.toString(1, 36);
        Integer.toString(2, 36);
        Integer.toString(3, 36);
        Integer.toString(4, 36);
        Integer.toString(5, 36);
        Integer.toString(6, 36);
        Integer.toString(7, 36);
        Integer.toString(8, 36);
        Integer.toString(9, 36);
        Integer.toString(10, 36);
        Integer.toString(11, 36);
    }

    public AdGroupSet(int adGroupCount, int[] adStates, AdMediaSource[] adGroups, long[] adGroupTimesUs, String[] adIds, AdMediaInfo[] adMediaInfos) {
        int stateCount = adStates.length;
        int groupCount = adGroups.length;
        // Only adStates, adGroups and adMediaInfos lengths are compared, and both checks run
        // before any field is assigned.
        Preconditions.checkArgument(stateCount == groupCount);
        Preconditions.checkArgument(stateCount == adMediaInfos.length);
        this.adGroupCount = adGroupCount;
        this.adStates = adStates;
        this.adGroups = adGroups;
        this.adGroupTimesUs = adGroupTimesUs;
        // A null source gives a null Uri, otherwise the source's mediaSourceInfo.uri; e.g. groups
        // [a, null] give [a's uri, null].
        this.adUris = new Uri[groupCount];
        for (int index = 0; index < this.adUris.length; index++) {
            Uri adUri;
            if (adGroups[index] == null) {
                adUri = null;
            } else {
                MediaSourceInfo mediaInfo = adGroups[index].mediaSourceInfo;
                adUri = mediaInfo.uri;
            }

            this.adUris[index] = adUri;
        }
        this.adIds = adIds;
        this.adMediaInfos = adMediaInfos;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AdGroupSet.class != obj.getClass()) {
            return false;
        }

        AdGroupSet other = (AdGroupSet) obj;
        // Arrays.equals compares element by element, so two sets built from distinct but equal
        // arrays are equal.
        return this.adGroupCount == other.adGroupCount && Arrays.equals(this.adGroups, other.adGroups) && Arrays.equals(this.adStates, other.adStates) && Arrays.equals(this.adGroupTimesUs, other.adGroupTimesUs) && Arrays.equals(this.adIds, other.adIds) && Arrays.equals(this.adMediaInfos, other.adMediaInfos);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals; 961 and 29791 are 31 squared and cubed. For adGroupCount
        // 0 the first term is -1.
        return ((((((this.adGroupCount * 31 - 1) * 961 + Arrays.hashCode(this.adGroups)) * 31 + Arrays.hashCode(this.adStates)) * 31 + Arrays.hashCode(this.adGroupTimesUs)) * 29791 + Arrays.hashCode(this.adIds)) * 31 + Arrays.hashCode(this.adMediaInfos)) * 31;
    }
}
