/*
 * Plays DieHard through the launcher as the device would, with key events delivered to the current
 * canvas and the game's own thread advancing GameScreen.tickCount. The helpers sync with that
 * thread: tap and frames wait for ticks, waitState polls GameState.state, and moveTo writes
 * fixed-point positions and waits until the integer coordinates follow. start() ends any game
 * still running, deletes the save store and waits for state 1, so each test begins from the title.
 * The tests cover the title menu, a stage with its HUD and pause menu, a wall corner, and winning,
 * saving, losing and retrying.
 */
package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.DieHard;
import unnamed.GameAssets;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.MapEntity;
import unnamed.TileMap;

/**
 * DieHard through the launcher, keys as the device sends them: up -1, down -6, left -2, right -5,
 * select -20, soft keys -21/-22, end -10. Each test starts the game anew with no saved progress.
 */
public class DieHardTest {
    static void start() throws Exception {
        launcher();
        // A game left running by an earlier test in this JVM is ended first; the wait below lets
        // its screen reference clear before a new start.
        if (CalraRel.running != null) {
            key("keyPressed", CalraRel.END_KEY);
        }
        waitFor(() -> DieHard.screen == null);
        CalraRel.game = MicroEmuTestSupport.indexOf("unnamed.DieHard");
        // listRecordStores returns null when the game has no stores, so the delete runs only when
        // a save exists.
        if (CalraRel.listRecordStores("t") != null) {
            CalraRel.deleteRecordStore("-DM-DieHard-", "t");
        }
        startGame("unnamed.DieHard");
        waitState(1);
    }

    static void waitState(int state) throws Exception {
        waitFor(() -> GameState.state == state);
    }

    /** A press held across frames, as a person presses: press and release in one frame count as none. */
    static void tap(int code) throws Exception {
        key("keyPressed", code);
        frames();
        key("keyReleased", code);
        frames();
    }

    static void frames() throws Exception {
        int tick = GameScreen.tickCount;
        // Waits for more than two ticks so that the game loop has seen at least one full frame
        // since the key event.
        waitFor(() -> GameScreen.tickCount > tick + 2);
    }

    static void moveTo(MapEntity e, int x, int y) throws Exception {
        // Positions are 8.8 fixed point; the test writes the fixed values and waits until the
        // integer x and y match.
        e.fixedX = x << 8;
        e.fixedY = y << 8;
        waitFor(() -> e.x == x && e.y == y);
    }

    /** The active entity spawned from the map entry of that kind: 16 hostage, 18 enemy, 48 exit. */
    static MapEntity find(int kind) {
        for (int i = 1; i < 48; i++) {
            if (TileMap.entities[i].active && TileMap.entities[i].spawnKind == kind) {
                return TileMap.entities[i];
            }
        }
        return null;
    }

    /** New game from the title; the stage opens with its briefing popup, which the left soft key closes. */
    static void newStage() throws Exception {
        tap(-20);
        waitState(5);
        assertTrue(GameState.popupShown);
        tap(-21);
        assertFalse(GameState.popupShown);
    }

    @Test
    public void theTitleMenuRowsWorkAndExitGivesTheListBack() throws Exception {
        start();
        assertEquals(0, GameAssets.screenId);
        // Right then select opens screen 2, where select toggles soundFlag between 0 and 1 and the
        // right soft key returns to the title.
        tap(-5);
        tap(-20);
        assertEquals(2, GameAssets.screenId);
        int sound = GameAssets.soundFlag;
        tap(-20);
        assertEquals(1 - sound, GameAssets.soundFlag);
        tap(-22);
        assertEquals(0, GameAssets.screenId);
        tap(-5);
        tap(-5);
        tap(-20);
        assertEquals(4, GameAssets.screenId);
        tap(-22);
        // After this left press the title cursor is on row 3; three presses right and then select
        // open screen 3.
        tap(-2);
        assertEquals(3, GameAssets.cursorIndex);
        for (int i = 0; i < 3; i++) {
            tap(-5);
        }
        tap(-20);
        assertEquals(3, GameAssets.screenId);
        // The text includes the MIDlet-Version that MicroEmuTestSupport's emulator reports, 1.0.0.
        assertTrue(GameAssets.hintText.indexOf("v1.0.0") > 0);
        tap(-22);
        for (int i = 0; i < 4; i++) {
            tap(-5);
        }
        // This press ends the game, and the list then replaces the canvas, so no release is sent.
        key("keyPressed", -20);
        waitFor(() -> listIsBack());
    }

    @Test
    public void aStageIsPlayedUnderTheKeysWithItsHudAndMenu() throws Exception {
        start();
        newStage();
        MapEntity player = GameState.player;
        int x = player.x;
        key("keyPressed", -5);
        // Holding right moves the player more than 10 px.
        waitFor(() -> player.x > x + 10);
        tap(-5);
        assertTrue(GameAssets.itemState[0] != 4);
        MapEntity enemy = find(18);
        moveTo(player, enemy.x - 20, enemy.y);
        // Twenty pixels left of the enemy, select fires: ammo drops to 29, the enemy goes inactive
        // and stageKills becomes 1.
        tap(-20);
        assertEquals(29, GameState.ammo);
        assertFalse(enemy.active);
        assertEquals(1, GameState.stageKills);
        // The right soft key opens the pause menu, screen 7, and select there resumes play.
        tap(-22);
        assertTrue(GameState.menuActive);
        assertEquals(7, GameAssets.screenId);
        tap(-20);
        assertFalse(GameState.menuActive);
        // Menu, one row right and select quits to state 1 with the title at screen 0.
        tap(-22);
        tap(-5);
        tap(-20);
        waitState(1);
        assertEquals(0, GameAssets.screenId);
        key("keyPressed", CalraRel.END_KEY);
        waitFor(() -> listIsBack());
    }

    @Test
    public void holdingUpAndLeftAtTheTopWallKeepsTheStageRunning() throws Exception {
        start();
        newStage();
        MapEntity player = GameState.player;
        key("keyPressed", -1);
        key("keyPressed", -2);
        // Holding up and left stops the player at (16, 20); pressing down afterwards still moves
        // it, so the stage has kept running.
        waitFor(() -> player.y == 20 && player.x == 16);
        frames();
        key("keyReleased", -1);
        key("keyReleased", -2);
        key("keyPressed", -6);
        waitFor(() -> player.y > 30);
    }

    @Test
    public void aStageIsWonAndSavedThenLostAndRetried() throws Exception {
        start();
        newStage();
        MapEntity player = GameState.player;
        MapEntity hostage = find(16);
        // The player is placed 4 px above the hostage to pick it up, then on the exit to win.
        moveTo(player, hostage.x, hostage.y - 4);
        waitFor(() -> GameState.hasHostage);
        MapEntity exit = find(48);
        moveTo(player, exit.x, exit.y);
        // Winning reaches state 6, advances stage to 1 and saves, with byte 0 of record 1 holding
        // 1.
        waitState(6);
        assertEquals(1, GameAssets.stage);
        assertTrue(GameAssets.hostageHealth[0] > 0);
        RecordStore store = CalraRel.openRecordStore("-DM-DieHard-", false, "t");
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        tap(-22);
        waitState(5);
        assertEquals(1, GameState.currentStage);
        tap(-21);
        // Zero health brings a popup; the left soft key retries the stage with health 200, still
        // in state 5.
        GameState.player.health = 0;
        waitFor(() -> GameState.popupShown);
        tap(-21);
        assertEquals(200, GameState.player.health);
        assertEquals(5, GameState.state);
        tap(-21);
        GameState.player.health = 0;
        waitFor(() -> GameState.popupShown);
        // The right soft key on that popup gives up to the title at screen 1; select there opens
        // screen 10 with two options, and the second starts stage 0.
        tap(-22);
        waitState(1);
        assertEquals(1, GameAssets.screenId);
        tap(-20);
        assertEquals(10, GameAssets.screenId);
        assertEquals(2, GameAssets.optionCount);
        tap(-5);
        tap(-20);
        waitState(5);
        assertEquals(0, GameState.currentStage);
    }
}
