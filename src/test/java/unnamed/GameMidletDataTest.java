/*
 * Tests GameCanvas's data handling: config tables, entity records, the score table, cheat
 * sequences, unlock flags, block reads, and pause and resume. start, run once for the class, takes
 * the game to its main menu and keeps GameMidlet.view in game. Every test then works on that one
 * running game and its shared statics and record stores.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.GameCanvasSupport.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMidletDataTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        toMainMenu();
        game = GameMidlet.view;
    }

    @Test
    public void theConfigNamesTheLevelsStagesAndTexts() {
        assertTrue(GameCanvas.texts.length >= 125);
        // One level id but two stages in total, with the first stage of level 0 timed at 300. The
        // briefing text splits into five parts on "#".
        assertEquals(1, GameCanvas.levelIds.length);
        assertEquals("/level0", GameCanvas.resourcePaths[0][1]);
        assertEquals(300, GameCanvas.stageTimes[0][0]);
        assertEquals(2, GameCanvas.totalStages);
        assertEquals(5, GameCanvas.split(GameCanvas.levelNames[GameCanvas.briefingIds[0]], "#").length);
        assertEquals(11, GameCanvas.spriteTemplates.length);
    }

    @Test
    public void anEntityRecordOverridesItsTemplate() throws Exception {
        // Template 1 with its own flags (a Unit), layer and bounds; then x, y and params[1] = -5.
        byte[] record = {1, (byte) 0xE0, 0x10, 0, 3, 0, 1, 0, 2, 0, 3, 0, 4, 0, 50, 0, 60, (byte) 0x88, 5};
        // A record whose flags select a Unit yields a Unit subclass. The layer, bounds and
        // position come from the record instead of template 1, and kind and index come from the
        // arguments.
        Entity entity = GameCanvas.readEntity(7, new DataInputStream(new ByteArrayInputStream(record)), record.length);
        assertTrue(entity instanceof Unit);
        assertEquals(3, entity.layer);
        assertArrayEquals(new short[]{1, 2, 3, 4}, entity.bounds);
        assertEquals(60, entity.posY);
        assertEquals(-5, entity.params[1]);
        assertEquals(1, entity.kind);
        assertEquals(7, entity.index);
    }

    @Test
    public void scoresPlaceAboveEqualOnesAndSurviveASave() {
        // Placing a score returns its rank. Here 1500 takes rank 0, 1000 takes rank 1, and 999 is
        // not placed, so it returns -1.
        assertEquals(0, game.insertScore(1500, 0, 1));
        assertEquals(1, game.insertScore(1000, 0, 1));
        assertEquals(-1, game.insertScore(999, 0, 1));
        game.setScoreName(0, 1, 1, new byte[]{'B', 'O', 'B'});
        game.saveScores();
        // Setting scores to null makes the later checks depend on what saveScores stored. The
        // reload shows 1500 and "BOB" in the table, with "AAA" in the row beside them. Loading
        // with 30 puts 1000 in the same slot.
        GameCanvas.scores = null;
        game.loadScores(20);
        assertEquals(1500, GameCanvas.scores[10]);
        assertEquals("BOB", new String(GameCanvas.scoreNames[11]));
        assertEquals("AAA", new String(GameCanvas.scoreNames[10]));
        game.loadScores(30);
        assertEquals(1000, GameCanvas.scores[10]);
    }

    @Test
    public void aCompletedKeySequenceSetsItsLockAndBlocksTheScore() {
        int[] sequence = {256, 1024, 128, 1024, 1024, 128, 128};
        // The lock is checked before every step, so it must stay off until the seventh value is
        // given. After the last value, lock 0 is set, lock 2 is not, and scores are blocked.
        for (int i = 0; i < sequence.length; i++) {
            assertFalse(Level.isLocked(0));
            game.checkCheatCodes(sequence[i]);
        }
        assertTrue(Level.isLocked(0));
        assertFalse(Level.isLocked(2));
        assertTrue(Level.scoreBlocked);
    }

    @Test
    public void unlockFlagsFromTheStoreOpenStagesUpToTheFirstLockedOne() {
        // A FLAG record holding the single byte 1 loads as stage 0 unlocked and levelCompleteFlag
        // 1. Setting unlockFlags[0][1] and saving and reloading moves maxUnlockedStage to 1 and
        // clears that flag.
        game.writeRecord("FLAG", 1, new byte[]{1}, 0, 1);
        game.loadFlags();
        assertEquals(0, GameCanvas.maxUnlockedStage);
        assertEquals(1, GameCanvas.levelCompleteFlag);
        GameCanvas.unlockFlags[0][1] = 1;
        game.saveFlags();
        game.loadFlags();
        assertEquals(1, GameCanvas.maxUnlockedStage);
        assertEquals(0, GameCanvas.levelCompleteFlag);
    }

    @Test
    public void aBlockIsReadWholeFromAStreamThatGivesOneByteAtATime() throws Exception {
        byte[] block = {0, 3, 7, 8, 9, 1};
        // The stream returns at most one byte per read, so readBlock must keep reading until its
        // block is complete. From {0, 3, 7, 8, 9, 1} it must return {7, 8, 9} and leave the final
        // 1 unread.
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(block) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, len > 0 ? 1 : 0);
            }
        });
        assertArrayEquals(new byte[]{7, 8, 9}, GameCanvas.readBlock(stream, 1));
        assertEquals(1, stream.readByte());
    }

    @Test
    public void thePlatformsPauseStopsTheFramesAndItsResumeStartsThemAgain() throws Exception {
        GameMidlet.instance.pauseApp();
        // The 200 ms sleep lets a frame already under way finish. Only then is the counter
        // expected to stay still for 300 ms and to gain more than two frames after startApp.
        Thread.sleep(200);
        final int frame = GameCanvas.frameCounter;
        Thread.sleep(300);
        assertEquals(frame, GameCanvas.frameCounter);
        GameMidlet.instance.startApp();
        waitFor(new Condition() {
            public boolean holds() { return GameCanvas.frameCounter > frame + 2; }
        });
    }
}
