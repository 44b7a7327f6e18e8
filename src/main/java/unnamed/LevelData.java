/*
 * Holds constant lookup tables that implementing classes share. It has per-mission tables of seven
 * entries, per-enemy-type tables indexed by the numbers in levelEnemyTypes, eight-entry parallel
 * tables for shot kinds, and short frame and offset sequences. Interface fields are implicitly
 * public, static and final, but the arrays themselves stay mutable, so a write to any element is
 * seen by every user.
 */
package unnamed;

public interface LevelData {
    byte[] stepSizes = { 4, 2, 0 };

    /**
     * Paired by index: 32 by 24 and 36 by 30.
     */
    int[] spriteWidths = { 32, 36 };

    int[] spriteHeights = { 24, 30 };

    /**
     * Nine steps counting 0 up to 4 and back down. cycleFrames, swayOffsets, dipOffsets,
     * arcOffsetsX and arcOffsetsY also have nine entries each, and dipOffsets is this sequence
     * negated.
     */
    int[] pingPongFrames = { 0, 1, 2, 3, 4, 3, 2, 1, 0 };

    /**
     * Each triple starts with the number in its name. A Low and High pair share the first and
     * third entries and differ only in the middle one, e.g. 40 against 45 for 33.
     */
    byte[] metrics33Low = { 33, 40, 29 };

    byte[] metrics33High = { 33, 45, 29 };

    byte[] metrics32Low = { 32, 33, 28 };

    byte[] metrics32High = { 32, 39, 28 };

    byte[] metrics30Low = { 30, 18, 26 };

    byte[] metrics30High = { 30, 25, 26 };

    byte[] metrics31Low = { 31, 26, 27 };

    byte[] metrics31High = { 31, 32, 27 };

    byte[] metrics34 = { 34, 46, 30 };

    byte[] metrics39 = { 39, -1, 33 };

    /**
     * Two groups of byte lists, eleven in the first and nine in the second, each list between one
     * and ten entries long.
     */
    byte[][][] animationSequences = { { { 2, 3, 4, 5, 6 }, { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 9 }, { 12, 13 }, { 10, 11, 10 }, { 2 },
            { 7 }, { 8 }, { 14, 14, 14, 14 }, { 15, 15, 15, 15, 15, 15 } },
            { { 0, 0, 1, 1 }, { 0 }, { 0, 1, 0 }, { 5 }, { 5, 6 }, { 6 }, { 2 }, { 3 }, { 4 } } };

    /**
     * Fifteen entries; 0 and 13 are null, so a lookup at those indices yields no array, and entry
     * 4 holds the same values as cycleFrames.
     */
    byte[][] frameSets = { null, { 0, 1 }, { 8, 9, 10, 11, 12 }, { 13, 15, 17, 18 }, { 17, 19, 18, 20, 13, 14, 15, 16, 17 }, { 24, 25 },
            { 6, 7 }, { 0, 1 }, { 22, 23 }, { 2, 3, 4, 5 }, { 0, 1, 2, 3 }, { 21 }, { 26 }, null, { 6, 7 } };

    byte[] cycleFrames = { 17, 19, 18, 20, 13, 14, 15, 16, 17 };

    byte[] swayOffsets = { -4, -3, -2, -1, 0, 1, 2, 3, 4 };

    byte[] dipOffsets = { 0, -1, -2, -3, -4, -3, -2, -1, 0 };

    byte[] arcOffsetsX = { -13, -12, -9, -6, 1, 6, 10, 15, 14 };

    byte[] arcOffsetsY = { 1, -6, -9, -11, -13, -9, -8, -6, 1 };

    // Enemy types (indices into enemyTypeNames) appearing in each mission
    byte[][] levelEnemyTypes = { { 1, 2, 3, 11, 12, 14 }, { 3, 5, 6, 11, 12, 13, 14 }, { 1, 2, 3, 6, 11, 12, 14, 20 }, { 1, 2, 3, 6, 10, 11, 12, 20 }, { 3, 5, 6, 11, 13, 14 }, { 1, 2, 3, 11, 12, 14, 20 }, { 2, 3, 5, 6, 10, 11, 12 } };

    /**
     * levelColumns, levelRows, levelFlags, levelPalettes, levelLowLimits and levelHighLimits each
     * have seven entries, one per row of missionTitles, so a level index runs 0 to 6.
     */
    int[] levelColumns = { 180, 180, 180, 240, 180, 157, 240 };

    int[] levelRows = { 14, 14, 14, 14, 14, 14, 14 };

    /**
     * Two layouts outside the seven levels, with the same 14 rows.
     */
    int[] bonusColumns = { 240, 241 };

    int[] bonusRows = { 14, 14 };

    int[] levelFlags = { 0, 1, 0, 0, 1, 0, 0 };

    /**
     * RGB triples in 0 to 255; levelPalettes holds only 0, 1 and 2, matching the three rows here
     * and in groundColors.
     */
    int[][] skyColors = { { 68, 170, 255 }, { 136, 136, 170 }, { 34, 34, 0 } };

    int[][] groundColors = { { 85, 102, 34 }, { 85, 102, 153 }, { 51, 51, 17 } };

    int[] paletteIndices = { 0, 1, 2 };

    int[] levelPalettes = { 0, 1, 0, 2, 1, 0, 2 };

    /**
     * 21 entries, indices 0 to 20. Every number in levelEnemyTypes lands on a non-null name, such
     * as 14 for tank and 20 for helicopter.
     */
    String[] enemyTypeNames = { null, "bayonette", "machete", "pistol", null, "helitrooper", "bazooka", null, null, null, "ninja",
            "pow", "sniper", "windowsniper", "tank", null, null, null, null, null, "helicopter" };

    /**
     * Per-type tables of different lengths: widths, heights and ranges have 22 entries, health and
     * damage 23, and weapons 30.
     */
    byte[] enemyWidths = { 29, 25, 26, 23, 29, 23, 24, 24, 29, 29, 22, 24, 24, 23, 43, 29, 29, 29, 29, 0, 27, 0 };

    byte[] enemyHeights = { 24, 24, 23, 23, 24, 24, 23, 28, 24, 24, 21, 24, 24, 21, 36, 24, 24, 24, 24, 0, 36, 0 };

    byte[] enemyHealth = { 2, 2, 2, 2, 2, 3, 5, 2, 2, 2, 2, 1, 2, 2, 7, 2, 2, 2, 2, 2, 6, 2, 2 };

    byte[] enemyDamage = { 2, 3, 3, 2, 2, 3, 5, 2, 2, 2, 2, 2, 2, 2, 6, 2, 2, 2, 2, 2, 2, 2, 2 };

    /**
     * One shared empty array, usable wherever an empty byte list is needed without allocating
     * another.
     */
    byte[] noBytes = new byte[0];

    byte[] enemyWeapons = { -1, -1, -1, 0, -1, 1, 6, 0, -1, -1, -1, -1, 1, 1, 99, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1 };

    byte[] enemyRanges = { 45, 50, 40, 40, 55, 43, 47, 51, 38, 40, 41, 45, 52, 40, 49, 54, 42, 44, 42, 48, 49, 51 };

    /**
     * Eight parallel tables for shot kinds 0 to 7. The Alt X table differs from shotOffsetsX only
     * at kinds 4 and 6 (-9 and -14 instead of -13 and -18), and the Alt Y table matches
     * shotOffsetsY entirely.
     */
    byte[] shotOffsetsX = { -14, -14, 0, -4, -13, -12, -18, -12 };

    byte[] shotOffsetsY = { -6, -6, 14, -14, 6, -12, 6, -12 };

    byte[] shotOffsetsXAlt = { -14, -14, 0, -4, -9, -12, -14, -12 };

    byte[] shotOffsetsYAlt = { -6, -6, 14, -14, 6, -12, 6, -12 };

    byte[] shotDelays = { 0, 20, 3, 3, 20, 20, 0, 0 };

    byte[] shotRecoil = { 4, 4, 14, 0, 16, 0, 16, 0 };

    byte[] shotSprites = { 0, 0, 1, 2, 4, 3, 4, 3 };

    byte[] shotFlags = { 1, 1, 0, 0, 1, 1, 1, 1 };

    byte[] shortBlinkPattern = { 0, 0, 0, 0, 1, 1, 1, 1, 99, 1, 99, 1, 99, 1 };

    byte[] longBlinkPattern = { 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 2, 99, 99, 2, 99, 99, 2, 99, 99, 2, 99, 99, 2, 99, 99 };

    byte[] delayedBlinkPattern = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 99, 1, 99, 1, 99, 1 };

    /**
     * Equal to the first eight entries of shortBlinkPattern.
     */
    byte[] toggleSteps = { 0, 0, 0, 0, 1, 1, 1, 1 };

    /**
     * 27 entries, of which only 1, 2, 3, 12, 13 and 14 are non-empty; entry 13 has nineteen
     * values, -8 at both ends and -9 between.
     */
    byte[][] motionSteps = {
            new byte[0], { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2 }, { 1, 1, 1 }, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], {
                    0
            },
            {
                    -8, -8, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -8, -8
            }, { 1, 1, 1, 1 }, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]
    };

    byte[] passiveTypes = { 8, 9, 15, 16, 17, 18, 19, 21, 22 };

    /**
     * Every level has low limit 30, while the high limits range from 50 for level 6 up to 80.
     */
    int[] levelLowLimits = { 30, 30, 30, 30, 30, 30, 30 };

    int[] levelHighLimits = { 80, 80, 55, 70, 80, 80, 50 };

    // Mission number and title for each level
    String[][] missionTitles = { { "MISSIONE ZERO", "Al fronte" },
            { "MISSIONE 1", "Divis corazzata" }, { "MISSIONE 2", "L'agguato" }, { "MISSIONE 3", "Scontro tropicale" }, { "MISSIONE 4", "Forze corazzate" }, { "MISSIONE 5", "Tenace resistenza" }, { "MISSIONE 6", "Attacco finale" } };
}
