/*
 * Checks the launcher itself: starting a game and getting the list back, resources and record
 * stores kept per game, key codes passed to a canvas as each game expects, and
 * previewCommandAction passing over commands it does not own. The launcher picks the game that
 * resources, stores and key mapping serve from CalraRel.game, so the tests set that index before
 * each call and switch it to compare games.
 */
package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import calrarel.misc.PublicKeys;

public class LauncherTest {
    @Test
    public void aGameStartsFromTheListAndTheListComesBackWhenItEnds() throws Exception {
        FakeMIDlet game = startGame("unnamed.GloftDIEH");
        assertEquals("unnamed.GloftDIEH", game.getClass().getName());
        key("keyPressed", CalraRel.END_KEY);
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
    }

    @Test
    public void resourcesAndStoresBelongToTheRunningGame() throws Exception {
        launcher();
        CalraRel.game = indexOf("unnamed.GloftDIEH");
        // The path resolves the same with or without a leading slash.
        InputStream in = CalraRel.getResourceAsStream(String.class, "/same.txt", "a");
        byte[] all = new byte[16];
        assertEquals(5, in.read(all));
        assertEquals("gloft", new String(all, 0, 5));
        assertEquals(5, CalraRel.getResourceAsStream(null, "same.txt", "a").available());
        // A missing resource gives null from getResourceAsStream, while createImage throws
        // IOException.
        assertNull(CalraRel.getResourceAsStream(null, "/none", "a"));
        try {
            CalraRel.createImage("/none.png", "a");
            fail();
        } catch (java.io.IOException expected) {
        }
        assertNull(CalraRel.listRecordStores("a"));
        CalraRel.openRecordStore("save", true, "a").closeRecordStore();
        assertArrayEquals(new String[] {"save"}, CalraRel.listRecordStores("a"));

        // Another game reads its own same.txt (6 bytes, not 5) and does not see the first game's
        // store; deleting its own store leaves the first game's store in place.
        CalraRel.game = indexOf("unnamed.GameMIDlet");
        assertEquals(6, CalraRel.getResourceAsStream(null, "/same.txt", "I").available());
        assertNull(CalraRel.listRecordStores("I"));
        RecordStore own = CalraRel.openRecordStore("save", true, "I");
        assertEquals(0, own.getNumRecords());
        own.closeRecordStore();
        CalraRel.deleteRecordStore("save", "I");
        assertNull(CalraRel.listRecordStores("I"));
        CalraRel.game = indexOf("unnamed.GloftDIEH");
        assertArrayEquals(new String[] {"save"}, CalraRel.listRecordStores("a"));
    }

    /**
     * Records the last code of each kind, which shows what CalraRel passes on after any mapping.
     */
    static class Keys extends Canvas implements PublicKeys {
        int pressed, repeated, released;
        protected void paint(Graphics g) {}
        public void __keyPressed(int keyCode) { pressed = keyCode; }
        public void __keyRepeated(int keyCode) { repeated = keyCode; }
        public void __keyReleased(int keyCode) { released = keyCode; }
    }

    @Test
    public void keysReachEachKindOfCanvasAsItsGameComparesThem() throws Exception {
        launcher();
        Keys keys = new Keys();
        CalraRel.game = indexOf("unnamed.DieHard");
        // For DieHard, codes reach the canvas unchanged.
        CalraRel.globalKeyPressed(keys, -1);
        CalraRel.globalKeyRepeated(keys, -6);
        CalraRel.globalKeyReleased(keys, 53);
        assertEquals(-1, keys.pressed);
        assertEquals(-6, keys.repeated);
        assertEquals(53, keys.released);
        // For GameMidlet2, -20 arrives as 20 and 53 arrives unchanged.
        CalraRel.game = indexOf("unnamed.GameMidlet2");
        CalraRel.globalKeyPressed(keys, -20);
        CalraRel.globalKeyReleased(keys, 53);
        assertEquals(20, keys.pressed);
        assertEquals(53, keys.released);
        // END_KEY does not reach the canvas; pressed still holds the earlier 20.
        CalraRel.globalKeyPressed(keys, CalraRel.END_KEY);
        assertEquals(20, keys.pressed);
    }

    @Test
    public void onlyTheLaunchersOwnCommandsArePreviewed() throws Exception {
        launcher();
        // An Exit command that the launcher did not create returns false.
        assertFalse(CalraRel.previewCommandAction(null, new Command("Exit", Command.EXIT, 1), null));
    }
}
