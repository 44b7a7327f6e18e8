/*
 * Tests SaveData's score table, its name cells and its per-slot save header against the static
 * rows array and the stores it writes. Each test starts from the launcher and a reset SaveData.
 * name() fills a slot's seven name cells at 12 + 7·slot. play() sets the slot and score and calls
 * compactRows. table() renders rows 1 to 10.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import calrarel.MicroEmuTestSupport;

/** The records table, the name cells and the save header of GameMidlet2's SaveData. */
public class SaveDataTest {
    @Before
    public void clean() throws Exception {
        MicroEmuTestSupport.launcher();
        SaveData.staticClinitSuperClone();
    }

    /** Gives slot s the one-letter name 'A' + s. */
    static void name(int slot) {
        for (int i = 0; i < 7; i++) {
            // Cell 1 shows as 'A' and 27 as a space, so slot 0 is labelled "A" once trimmed.
            SaveData.rows[12 + 7 * slot + i] = (byte) (i == 0 ? slot + 1 : 27);
        }
    }

    static void play(int slot, int score) {
        SaveData.currentSlot = (byte) slot;
        SaveManager.score = score;
        SaveData.compactRows();
    }

    static String table() {
        String s = "";
        for (int row = 1; row <= 10; row++) {
            s += SaveData.formatScore(SaveData.readRow(row)) + SaveData.rowLabel((byte) row, true).trim() + " ";
        }
        return s.trim();
    }

    @Test
    public void theRecordsTableKeepsTheHighestScoresFirstAndEachNameOnce() {
        name(0);
        name(1);
        play(0, 5);
        play(1, 700);
        // A score of 0 does not replace A's 5. An empty row shows 0000 and seven dashes.
        play(0, 0);
        assertTrue(table().startsWith("0700B 0005A 0000-------"));
        play(1, 700);
        play(0, 700);
        assertTrue(table().startsWith("0700B 0700A 0000-------"));
        play(0, 800);
        assertTrue(table().startsWith("0800A 0700B 0000-------"));
        byte[] stored = SaveData.loadOrCreate("TM", new byte[1536]);
        // The table is also written to the TM store, where byte 61 + 9 matches rows.
        assertEquals(SaveData.rows[61 + 9], stored[61 + 9]);
    }

    @Test
    public void aScoreThatReachesOnlyTheLastRowTakesThePlayersName() {
        for (int row = 1; row <= 10; row++) {
            // Each 9-byte row holds a two-byte score, here 99 down to 90, then seven name cells.
            // So 91 beats only row 10.
            SaveData.writeRow(row, new byte[] {0, (byte) (100 - row), 24, 27, 27, 27, 27, 27, 27});
        }
        name(2);
        play(2, 91);
        assertTrue(table().endsWith("0091C"));
        play(2, 1);
        assertTrue(table().endsWith("0091C"));
    }

    @Test
    public void nameCellsShowDashesLettersSpacesAndTheEditedCell() {
        byte[] cells = {0, 1, 26, 27, 2, 0, 0};
        System.arraycopy(cells, 0, SaveData.rows, 12 + 7 * 3, 7);
        assertEquals("-AZ B--", SaveData.rowLabel((byte) 3, false));
        SaveData.markerIndex = 1;
        assertEquals("-<A>Z B--", SaveData.rowLabel((byte) 3, false));
        System.arraycopy(cells, 0, SaveData.rows, 61 + 9 * 4 + 2, 7);
        assertEquals("-<A>Z B--", SaveData.rowLabel((byte) 4, true));
    }

    @Test
    public void theSaveHeaderKeepsTheStateOfEachSlot() {
        SaveData.currentSlot = 4;
        SaveData.loadSave();
        assertEquals(1, SaveData.zone);
        assertTrue(SaveData.soundEnabled && SaveData.vibroEnabled && SaveData.lightEnabled);
        SaveData.zone = 3;
        SaveData.vibroEnabled = false;
        SaveData.levelCount = 5;
        SaveManager.level = 6;
        SaveManager.score = 1000;
        SaveData.continueRequested = 1;
        SaveData.levelProgress = 2;
        SaveData.storeSave();
        // The header holds zone 3, then the three flags as 1, 0, 1 with vibro off, levelCount 5
        // and level 6. Next comes score 1000 as 3, 232 (3·256 + 232), then continue 1 and progress
        // 2.
        assertArrayEquals(new byte[] {3, 1, 0, 1, 5, 6, 3, (byte) 232, 1, 2},
                java.util.Arrays.copyOf(SaveData.loadOrCreate("TM4", new byte[1536]), 10));
        SaveData.staticClinitSuperClone();
        SaveData.currentSlot = 4;
        SaveManager.score = 0;
        SaveData.loadSave();
        assertEquals(3, SaveData.zone);
        assertFalse(SaveData.vibroEnabled);
        assertEquals(1000, SaveManager.score);
        SaveData.currentSlot = 5;
        SaveData.loadSave();
        // Loading the empty slot 5 sets the score to 0 rather than keeping slot 4's 1000.
        assertEquals(0, SaveManager.score);
    }
}
