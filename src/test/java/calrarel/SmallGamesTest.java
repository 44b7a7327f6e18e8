/*
 * Runs three small games through the launcher. Each test checks that the game's frame counter
 * advances, stays still while paused, advances again after a resume, and that the end key brings
 * back the launcher list. Frame counts are read by reflection from a public int field on the
 * game's screen object, so the helpers take that field's name.
 */
package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SmallGamesTest {
    static final Condition LIST_BACK = new Condition() {
        public boolean holds() { return listIsBack(); }
    };

    /**
     * Waits for at least three new frames: with a start of 10, the condition holds once the field
     * reads 13.
     */
    static void waitForFrames(final Object screen, final String field) throws Exception {
        final int start = frames(screen, field);
        waitFor(new Condition() {
            public boolean holds() throws Exception { return frames(screen, field) > start + 2; }
        });
    }

    /**
     * getField only finds public fields, so the named counter must be public on the screen's class
     * or one of its superclasses.
     */
    static int frames(Object screen, String field) throws Exception {
        return screen.getClass().getField(field).getInt(screen);
    }

    /**
     * A counter that is unchanged across 300 ms of sleep counts as stopped.
     */
    static void assertStill(Object screen, String field) throws Exception {
        int before = frames(screen, field);
        Thread.sleep(300);
        assertEquals(before, frames(screen, field));
    }

    @Test
    public void gameMidletRunsPausesResumesAndEnds() throws Exception {
        game.GameMidlet midlet = (game.GameMidlet) startGame("game.GameMidlet");
        waitForFrames(midlet.gamePlayer, "frames");
        CalraRel.instance.pauseApp();
        // The short sleep lets a frame already under way finish before assertStill takes its first
        // reading.
        Thread.sleep(100);
        assertStill(midlet.gamePlayer, "frames");
        CalraRel.instance.startApp();
        press(53);
        waitForFrames(midlet.gamePlayer, "frames");
        key("keyPressed", CalraRel.END_KEY);
        waitFor(LIST_BACK);
        // the canvas's loop stops the worker on its own thread, after the list is back
        waitFor(new Condition() {
            public boolean holds() { return !midlet.gamePlayer.worker.running; }
        });
    }

    @Test
    public void gloftRunsPausesResumesAndEnds() throws Exception {
        startGame("unnamed.GloftDIEH");
        Object screen = current();
        waitForFrames(screen, "frames");
        CalraRel.instance.pauseApp();
        Thread.sleep(100);
        assertStill(screen, "frames");
        CalraRel.instance.startApp();
        waitForFrames(screen, "frames");
        key("keyPressed", CalraRel.END_KEY);
        waitFor(LIST_BACK);
        // The flag is read as soon as the list is back, so this game must have cleared running by
        // then.
        assertFalse(screen.getClass().getField("running").getBoolean(screen));
    }

    @Test
    public void gameMIDletRunsPausesResumesAndEnds() throws Exception {
        startGame("unnamed.GameMIDlet");
        Object screen = current();
        waitForFrames(screen, "frames");
        // The pause comes from setting the screen's public paused field directly, not from the
        // launcher's pauseApp. The resume still goes through startApp.
        screen.getClass().getField("paused").setBoolean(screen, true);
        Thread.sleep(100);
        assertStill(screen, "frames");
        CalraRel.instance.startApp();
        waitForFrames(screen, "frames");
        key("keyPressed", CalraRel.END_KEY);
        waitFor(LIST_BACK);
    }
}
