/*
 * Runs GameMidlet2 through the launcher and checks its menu, save slots, zones, options and text
 * pages. menu starts the game only when the launcher list is showing, then waits until the
 * MenuCanvas is running and idle, so one run can serve several steps. key holds each key for 60 ms
 * and then waits on the current screen's own pending-key or pending-action fields. endTheGame
 * presses the end key after every test, so the next test starts the game afresh.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import calrarel.CalraRel;

/** GameMidlet2's jobs through the launcher; the game starts again where a test has ended it. */
public class GameMidlet2Test {
    static final int UP = -1, DOWN = -6, RIGHT = -5, SELECT = -20, BACK = -22, HASH = 35;

    /** Starts the game unless it runs, and waits for its menu. */
    static MenuCanvas menu() throws Exception {
        launcher();
        waitFor(() -> current() != null);
        if (listIsBack()) {
            startGame("unnamed.GameMidlet2");
            waitFor(() -> !MenuCanvas.splashPending);
        }
        // Waiting for running and no key being handled means the first tap is not lost to a menu
        // still starting or busy.
        waitFor(() -> current() instanceof MenuCanvas && ((MenuCanvas) current()).running && !((MenuCanvas) current()).handlingKey);
        return (MenuCanvas) current();
    }

    /**
     * Taps a key, held for 60 ms as a finger holds it, and waits until the screen has handled it. A
     * release at the very moment the menu's loop takes the key would leave the loop a key of 0.
     */
    static void key(int code) throws Exception {
        // The screen is captured before the press, because the key may replace it. The wait then
        // watches the screen that took the key.
        final Object screen = current();
        calrarel.MicroEmuTestSupport.key("keyPressed", code);
        Thread.sleep(60);
        calrarel.MicroEmuTestSupport.key("keyReleased", code);
        if (screen instanceof MenuCanvas) {
            waitFor(() -> ((MenuCanvas) screen).pendingKey == 0 && !((MenuCanvas) screen).handlingKey);
        } else {
            // Any screen other than a MenuCanvas is cast to SaveManager. It is idle once its
            // pendingAction is negative and the Worker has no command left.
            waitFor(() -> ((SaveManager) screen).pendingAction < 0 && Worker.pendingCommand == 0);
        }
    }

    /** Waits until the menu's selected row reads the text. */
    static void shows(MenuCanvas menu, String text) throws Exception {
        waitFor(() -> text.equals(menu.selectedText));
    }

    static void pick(MenuCanvas menu, int row) throws Exception {
        // Right is tapped until the cursor reaches the row. The loop can only end if right steps
        // through every row.
        while (menu.cursor != row) {
            key(RIGHT);
        }
        key(SELECT);
    }

    static SaveManager zone() throws Exception {
        waitFor(() -> current() instanceof SaveManager);
        return (SaveManager) current();
    }

    static int score(int row) {
        // The score is held in the row's first two bytes.
        byte[] r = SaveData.readRow(row);
        return SaveManager.bytesToInt(r[0], r[1]);
    }

    @After
    public void endTheGame() throws Exception {
        press(CalraRel.END_KEY);
        waitFor(() -> listIsBack());
    }

    @Test
    public void selectPlayerChoosesASlotAndEditsItsName() throws Exception {
        MenuCanvas menu = menu();
        // Row 7 then right and select opens name editing (state 8). The downs and six selects fill
        // the name and return to the menu, saving slot 1 as "BA" followed by spaces. Store "TM"
        // records the slot at byte 10 and a value of 2 at byte 19 (12 + 7).
        pick(menu, 7);
        assertEquals(7, menu.menuState);
        key(RIGHT);
        key(SELECT);
        assertEquals(8, menu.menuState);
        key(DOWN);
        key(DOWN);
        key(SELECT);
        key(DOWN);
        for (int cell = 1; cell < 7; cell++) {
            key(SELECT);
        }
        assertEquals(0, menu.menuState);
        assertEquals(1, SaveData.currentSlot);
        assertEquals("BA     ", SaveData.rowLabel((byte) 1, false));
        byte[] rows = CalraRel.openRecordStore("TM", false, "t").getRecord(1);
        assertEquals(1, rows[10]);
        assertEquals(2, rows[12 + 7]);
    }

    @Test
    public void aNewGameReachesItsZoneAndEndsInTheRecordsTable() throws Exception {
        MenuCanvas menu = menu();
        pick(menu, 0);
        shows(menu, "Are you sure?");
        key(SELECT);
        zone();
        assertEquals(1, SaveData.zone);
        // Each select in a zone moves one zone on and adds one to the score, from zone 1 to 3 with
        // a score of 2. The hash key ends the game into the records screen (screenState 3), where
        // row 1 holds the score of 2 and the current slot's label.
        key(SELECT);
        key(SELECT);
        assertEquals(3, SaveData.zone);
        assertEquals(2, SaveManager.score);
        key(HASH);
        menu = menu();
        assertEquals(3, menu.screenState);
        assertTrue(menu.redrawRequired);
        assertEquals(1, SaveData.zone);
        assertEquals(2, score(1));
        assertEquals(SaveData.rowLabel(SaveData.currentSlot, false), SaveData.rowLabel((byte) 1, true));
        key(BACK);
        assertFalse(menu.redrawRequired);
    }

    @Test
    public void theCreditsCodeOpensTheLevelChoiceAndTheLastZoneWinsTheGame() throws Exception {
        MenuCanvas menu = menu();
        pick(menu, 4);
        // On the credits page, the hash key followed by '2' raises levelCount to zoneCount. New
        // Game then offers a level choice, where up wraps from Level 1 to Level 10.
        key(HASH);
        key('2');
        assertEquals(SaveManager.zoneCount, SaveData.levelCount);
        key(BACK);
        pick(menu, 0);
        shows(menu, "Level 1");
        key(UP);
        shows(menu, "Level 10");
        key(SELECT);
        zone();
        assertEquals(10, SaveData.zone);
        // Selecting in the last zone ends the game into the records screen, with the zone back at
        // 1.
        key(SELECT);
        menu = menu();
        assertEquals(3, menu.screenState);
        assertEquals(1, SaveData.zone);
    }

    @Test
    public void continueResumesTheSavedGameAfterTheGameWasEnded() throws Exception {
        pick(menu(), 0);
        key(SELECT);
        zone();
        key(SELECT);
        press(CalraRel.END_KEY);
        waitFor(() -> listIsBack());
        // After the game is ended mid-game, the statics are set back by hand. Continue must then
        // rebuild zone 2 and a score of 1 from the store, not from leftover values.
        SaveData.zone = 1;
        SaveManager.score = 0;
        MenuCanvas menu = menu();
        pick(menu, 1);
        zone();
        assertEquals(2, SaveData.zone);
        assertEquals(1, SaveManager.score);
        key(BACK);
        menu();
    }

    @Test
    public void optionsAreSavedAtOnce() throws Exception {
        MenuCanvas menu = menu();
        pick(menu, 2);
        shows(menu, "SOUND ON");
        key(SELECT);
        key(RIGHT);
        key(SELECT);
        key(RIGHT);
        key(SELECT);
        shows(menu, "LIGHT OFF");
        // The slot's store "TM" + slot holds the three options in bytes 1 to 3. All three are 0
        // right after the toggles, before leaving the page. Back returns to the menu with the
        // cursor still on row 2.
        byte[] save = CalraRel.openRecordStore("TM" + SaveData.currentSlot, false, "t").getRecord(1);
        assertArrayEquals(new byte[] {0, 0, 0}, new byte[] {save[1], save[2], save[3]});
        key(BACK);
        assertEquals(0, menu.menuState);
        assertEquals(2, menu.cursor);
    }

    @Test
    public void helpCreditsAndRecordsShowTheirPages() throws Exception {
        MenuCanvas menu = menu();
        pick(menu, 3);
        assertTrue(menu.redrawRequired);
        assertEquals("records.", menu.currentLine);
        key(BACK);
        assertEquals(3, menu.cursor);
        pick(menu, 4);
        assertEquals(1, menu.itemCount);
        assertEquals("Stand-in credits page.", menu.currentLine);
        key(BACK);
        pick(menu, 5);
        // The records page lists 10 rows, the last starting " 10. ". Leaving it puts the cursor on
        // row 1.
        assertEquals(10, menu.itemCount);
        assertTrue(menu.currentLine.startsWith(" 10. "));
        key(BACK);
        assertEquals(1, menu.cursor);
    }
}
