/*
 * Checks the in-game pause menu and the retry offered after a lost level. RIGHT_SOFT opens the
 * pause menu in state 20. Its first row resumes into state 17, its second restarts and puts a
 * moved leader back at x 60, and its third quits to state 35.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.GameCanvasSupport.*;

import org.junit.Test;

public class GameMidletPauseTest {
    /**
     * Forces a loss on time: with one tick left, Level.state[15] becomes 2 and unit input stays
     * off until a choice is made.
     */
    static void loseOnTime() throws Exception {
        Level.countdown = 1;
        waitFor(new Condition() {
            public boolean holds() { return Level.state[15] == 2; }
        });
        assertFalse(Unit.inputEnabled);
        screen();
    }

    @Test
    public void thePauseMenuResumesRestartsAndQuitsAndALostLevelOffersARetry() throws Exception {
        toMainMenu();
        toPlay();
        // The level file's zones, doors (slot 4 is the sealed one) and wall attributes.
        assertEquals(3, Level.zoneBounds.length);
        assertEquals(2, Level.zoneDoorCount[1]);
        assertTrue(Level.doorLocked[Level.doorIndex[4]]);
        assertNull(Level.entities[4]);
        assertEquals(7, Level.tileAttributes[2 * 20 + 9]);
        tap(RIGHT_SOFT);
        waitState(20);
        screen();
        tap(SELECT);
        waitState(17);

        moveTo(100, 96);
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(SELECT);
        waitState(17);
        assertEquals(60, Unit.head.posX);

        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        waitState(35);

        toPlay();
        loseOnTime();
        tap(SELECT);
        waitState(17);
        assertEquals(0, Level.state[15]);
        loseOnTime();
        tap(LEFT_SOFT);
        waitState(15);
    }
}
