/**
 * Static constant tables of integers, kept as flat arrays or as arrays of small rows, with no
 * logic of their own; several tables are tied to one another by their values, as noted on each.
 */
public final class GameTables {
    /**
     * Rows hold one or two ints; some rows start with a negative value and the rest with a
     * non-negative one.
     */
    public static final int[][] eventMap = {{0}, {1, 200}, {-1}, {2, 300}, {3, 100}, {4, 100}, {5}, {-2}, {6}, {-4},
            {7}, {8}, {9}, {10}, {11}, {-5}, {12}, {100}, {-6}, {13, 300}, {-7}, {14}, {15}, {16, 17}};
    /**
     * Holds 24 entries stepping by 3 from 240 to 309, each one more than the matching entry of
     * frameOffsets.
     */
    public static final int[] colorIndices = {240, 243, 246, 249, 252, 255, 258, 261, 264, 267, 270, 273,
            276, 279, 282, 285, 288, 291, 294, 297, 300, 303, 306, 309};
    public static final byte[] unusedBytes = null;
    /**
     * Ten rows keyed by a first column that falls from 90 to 0 in steps of 10, with 0 or 1 in the
     * second column; thresholdKinds uses the same keys in the same order.
     */
    public static final int[][] thresholdFlags = {{90, 1}, {80, 1}, {70, 0}, {60, 0}, {50, 1},
            {40, 1}, {30, 0}, {20, 0}, {10, 1}, {0, 0}};
    /**
     * Same keys as thresholdFlags, with a second column ranging from 0 to 2.
     */
    public static final int[][] thresholdKinds = {{90, 0}, {80, 0}, {70, 1}, {60, 1}, {50, 2},
            {40, 1}, {30, 1}, {20, 2}, {10, 2}, {0, 0}};
    /**
     * Differs from healthLimitsAlt only in the last entry, 85 against 95.
     */
    public static final int[] healthLimits = {90, 90, 90, 85};
    public static final int[] healthLimitsAlt = {90, 90, 90, 95};
    public static final int[] timeLimits = {300000, 350000, 350000, 450000, 450000, 550000, 300000,
            450000};
    /**
     * Holds each value from 1 to 4 exactly once.
     */
    public static final byte[] dirCodes = {1, 2, 4, 3};
    public static final int[] delays = {1500, 500, 250, 500};
    /**
     * Rows have the same shape as scriptCommands rows: 13, a second value, then one pair; here the
     * second value runs from 3 to 6.
     */
    public static final int[][] menuItems = {{13, 3, 453, 6}, {13, 4, 455, 6},
            {13, 5, 454, 6}, {13, 6, 457, 0}};
    public static final int[] unusedInts = null;
    /**
     * Each non-empty row is 13, then 0 or 1, then pairs of ints. Empty rows carry no pairs, so
     * readers get a zero-length array rather than null.
     */
    public static final int[][] scriptCommands = {
            new int[0], new int[0],
            {13, 0, 466, 6}, {13, 1, 18, 1},
            {13, 0, 20, 1, 21, 0}, {13, 1, 22, 1, 23, 0},
            {13, 0, 468, 6}, {13, 1, 30, 1},
            {13, 0, 467, 6}, {13, 1, 37, 1},
            {13, 0, 467, 6}, {13, 1, 42, 1},
            {13, 0, 467, 6}, {13, 1, 55, 1, 56, 0, 57, 1, 58, 0, 59, 1, 60, 0},
            {13, 0, 61, 1, 62, 0}, {13, 1, 63, 1},
            {13, 0, 67, 0, 68, 1}, {13, 1, 69, 0},
            {13, 0, 70, 1, 71, 0, 72, 1, 73, 0}, {13, 1, 74, 1, 75, 0, 76, 1, 77, 0},
            {13, 0, 467, 6},
            {13, 1, 79, 1, 80, 2, 81, 5, 82, 2, 83, 5, 84, 2, 85, 0, 86, 2, 87, 0, 88, 2},
            {13, 0, 93, 1, 94, 0}, {13, 1, 95, 0, 96, 1},
            new int[0], new int[0],
            {13, 0, 466, 6}, {13, 1, 105, 1, 106, 0},
            new int[0], new int[0],
            {13, 0, 113, 0, 114, 1}, {13, 1, 115, 1, 116, 0},
            {13, 0, 124, 1}, {13, 1, 125, 1, 126, 2, 127, 1, 128, 3, 129, 1, 130, 3,
                    131, 1, 132, 3, 133, 3, 134, 2},
            {13, 0, 467, 6}, {13, 1, 135, 1, 136, 0},
            {13, 0, 142, 1, 143, 0}, {13, 1, 144, 1},
            {13, 0, 468, 6}, {13, 1, 159, 1, 160, 0},
            {13, 0, 161, 0, 162, 1, 163, 0, 164, 1, 165, 0, 166, 1},
            {13, 1, 168, 1, 169, 0, 170, 1}, {13, 0, 169, 0},
            {13, 1, 159, 1, 160, 0},
            new int[0], new int[0], new int[0], new int[0]
    };
    /**
     * Rows of four. The fourth column is always the third plus 35, and the third covers 383 to 417
     * once each, in order apart from 390, 392, 391.
     */
    public static final int[][] itemTable = {{18, 1, 383, 418}, {14, 50, 384, 419},
            {14, 100, 385, 420}, {4, 10, 386, 421}, {4, 50, 387, 422}, {4, 100, 388, 423},
            {3, 1000, 389, 424}, {7, 10, 390, 425}, {7, 50, 392, 427}, {44, 1, 391, 426},
            {5, 10, 393, 428}, {5, 50, 394, 429}, {8, 10, 395, 430}, {8, 50, 396, 431},
            {15, 25, 397, 432}, {15, 100, 398, 433}, {20, 1, 399, 434}, {21, 1, 400, 435},
            {10, 1, 401, 436}, {17, 15, 402, 437}, {16, 10, 403, 438}, {16, 20, 404, 439},
            {16, 30, 405, 440}, {16, 40, 406, 441}, {16, 50, 407, 442}, {33, 1, 408, 443},
            {43, 1, 409, 444}, {45, 1, 410, 445}, {46, 1, 411, 446}, {47, 1, 412, 447},
            {48, 1, 413, 448}, {49, 1, 414, 449}, {17, 5, 415, 450}, {50, 1, 416, 451},
            {51, 1, 417, 452}};
    /**
     * Same length and step as colorIndices, with each entry one less.
     */
    public static final int[] frameOffsets = {239, 242, 245, 248, 251, 254, 257, 260, 263,
            266, 269, 272, 275, 278, 281, 284, 287, 290, 293, 296, 299, 302, 305, 308};
    /**
     * Every value here also appears in the first column of spriteTable.
     */
    public static final int[] codes = {210, 217, 218, 219, 220, 221, 222};
    /**
     * Pairs of an id and a second value, which is -1 in some rows.
     */
    public static final int[][] spriteTable = {
            {197, 131891}, {198, 131891}, {199, 131889}, {200, 131887},
            {201, 131889}, {202, -1}, {479, 131887}, {461, -1},
            {460, -1}, {459, 131861}, {234, 131861}, {467, -1},
            {466, -1}, {468, -1}, {453, -1}, {210, 131887},
            {217, -1}, {218, 131892}, {219, 131895}, {220, 131897},
            {221, 131898}, {222, 131899}, {223, 131865}, {224, 131719},
            {464, 131865}
    };
}
