/*
 * Builds a table, sized to the values from StringBuilders.values(9), that maps each position to a
 * case number from 1 to 9.
 */
package dorsavan.ads;

public abstract class SwitchMapping {
    public static final int[] ORDINAL_MAP;

    static {
        // Positions map as 0 to 1, 1 to 2, 6 to 3, 2 to 4, 3 to 5, 4 to 6, 5 to 7, 7 to 8 and 8 to
        // 9, so position 6 comes third; any extra position stays 0.
        ORDINAL_MAP = new int[StringBuilders.values(9).length];

        try {
            ORDINAL_MAP[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[2] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[3] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[4] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[5] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[7] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ORDINAL_MAP[8] = 9;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
