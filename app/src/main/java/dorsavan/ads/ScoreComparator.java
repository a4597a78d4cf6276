/*
 * Orders objects by descending score from a ScoreSource.
 */
package dorsavan.ads;

import java.util.Comparator;
import java.util.HashMap;

public final class ScoreComparator implements Comparator {

    public final ScoreSource scorer;

    public ScoreComparator(ScoreSource scorer) {
        this.scorer = scorer;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        HashMap scores = ScoreRegistry.SCORES;
        // Subtracting the first score from the second puts higher scores first. For example,
        // scores 7 and 3 give -4, so the object scored 7 sorts earlier.
        return this.scorer.score(obj2) - this.scorer.score(obj);
    }

}
