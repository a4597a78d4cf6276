package dorsavan.ads;

import java.util.Arrays;
import java.util.Random;

/**
 * Immutable random permutation of indexes that can be extended by randomly inserted indexes.
 */
public final class ShuffledIndexSet {

    public final int[] permutation;
    public final Random random;
    public final int[] inversePermutation; // key is actual index, value is permutation index

    public ShuffledIndexSet() {
        this(new Random());
    }

    public ShuffledIndexSet(Random random) {
        this(new int[0], random);
    }

    public ShuffledIndexSet(int[] permutation, Random random) {
        this.permutation = permutation;
        this.random = random;
        inversePermutation = new int[permutation.length];

        for (int i = 0; i < permutation.length; i++) {
            inversePermutation[permutation[i]] = i;
        }
    }

    public final ShuffledIndexSet withRandomInsertions(int inserts) {
        int[] permutationInserts = new int[inserts];
        int[] indexInserts = new int[inserts];

        for (int i = 0; i < inserts; i++) {
            // The index into the new permutation
            permutationInserts[i] = random.nextInt(permutation.length + 1);

            // Swap the new index into a random position among the inserted indexes
            int swapIndex = random.nextInt(i + 1);
            indexInserts[i] = indexInserts[swapIndex];
            indexInserts[swapIndex] = i;
        }

        // Sort the index, so we can effectively merge the original permutation and the list of
        // inserts into a new array
        Arrays.sort(permutationInserts);

        // Build the new array from old permutation and insert assignments
        int[] newPermutation = new int[permutation.length + inserts];
        for (int i = 0, insertIdx = 0, srcIdx = 0; i < newPermutation.length; i++) {
            if (insertIdx < inserts && srcIdx == permutationInserts[insertIdx]) {
                // Apply inserted ID at correct place in permutation
                newPermutation[i] = indexInserts[insertIdx];
                insertIdx++;
            } else {
                // Copy the existing ID. Non-negative IDs are shifted past the new IDs,
                // negative ones are kept as they are.
                newPermutation[i] = permutation[srcIdx];
                if (permutation[srcIdx] >= 0) newPermutation[i] += inserts;
                srcIdx++;
            }
        }

        // The new permutation gets its own random, seeded from this one
        return new ShuffledIndexSet(newPermutation, new Random(random.nextLong()));
    }
}
