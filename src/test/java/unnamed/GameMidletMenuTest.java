/*
 * Drives GameMidlet's main menu row by row with key taps, and checks after each row the GameCanvas
 * and GameMidlet.view fields that row should change. Each row is opened with SELECT and left with
 * LEFT_SOFT. The test waits for state 35 before the next DOWN, so the rows must be visited in this
 * order.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.GameCanvasSupport.*;

import org.junit.Test;

public class GameMidletMenuTest {
    @Test
    public void everyMainMenuRowWorksAndExitGivesTheListBack() throws Exception {
        toMainMenu();
        assertEquals("Play", GameCanvas.texts[GameMidlet.view.menuKeys[0]]);
        tap(SELECT);
        waitState(0);
        tap(LEFT_SOFT);
        waitState(35);

        tap(DOWN);
        assertEquals(2, GameCanvas.menuIndex);
        assertTrue(GameCanvas.soundOn);
        tap(SELECT);
        waitFor(new Condition() {
            public boolean holds() { return !GameCanvas.soundOn; }
        });
        // The sound choice is stored as well as applied: once sound is off, record 1 of the SOUND
        // store starts with 0.
        assertEquals(0, GameMidlet.view.readRecord("SOUND", 1)[0]);

        tap(DOWN);
        tap(SELECT);
        waitState(3);
        screen();
        tap(LEFT_SOFT);
        waitState(35);

        tap(DOWN);
        tap(SELECT);
        waitState(4);
        assertEquals(-2, GameCanvas.scoreRank);
        tap(RIGHT);
        assertEquals(1, GameCanvas.selectedStage);
        screen();
        tap(LEFT_SOFT);
        waitState(35);

        tap(DOWN);
        tap(SELECT);
        waitState(7);
        assertEquals(-1, GameCanvas.cursorIndex);
        screen();
        tap(DOWN);
        assertEquals(0, GameCanvas.cursorIndex);
        screen();
        tap(LEFT_SOFT);
        waitState(35);

        tap(DOWN);
        assertEquals(8, GameCanvas.menuIndex);
        tap(SELECT);
        // SELECT on this row opens a dialog rather than changing state, and LEFT_SOFT closes it
        // without leaving the menu.
        assertTrue(GameMidlet.view.showingDialog);
        tap(LEFT_SOFT);
        assertFalse(GameMidlet.view.showingDialog);
        tap(SELECT);
        press(SELECT);
        // Confirming the dialog ends the game, which shows here as the launcher's list being back.
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
    }
}
