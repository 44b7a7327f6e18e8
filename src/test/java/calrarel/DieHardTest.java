package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.DieHard;
import unnamed.GameAssets;
import unnamed.GameState;
import unnamed.MapEntity;
import unnamed.TileMap;

/** DieHard through the launcher: keys go in as the device sends them (up -1, down -6, left -2, right -5, select -20, soft -21/-22). */
public class DieHardTest {
    static void start() throws Exception {
        launcher();
        if (CalraRel.running != null) {
            key("keyPressed", CalraRel.END_KEY);
        }
        waitFor(new Condition() {
            public boolean holds() { return DieHard.screen == null; }
        });
        DieHard.staticClinitSuperClone();
        CalraRel.game = LauncherTest.indexOf("unnamed.DieHard");
        if (CalraRel.listRecordStores("t") != null) {
            CalraRel.deleteRecordStore("-DM-DieHard-", "t");
        }
        startGame("unnamed.DieHard");
        waitState(1);
    }

    static void waitState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() { return GameState.state == state; }
        });
    }

    /** Holds the key across a few frames, as a person does. */
    static void tap(int code) throws Exception {
        key("keyPressed", code);
        Thread.sleep(100);
        key("keyReleased", code);
        Thread.sleep(100);
    }

    static void moveTo(MapEntity e, int x, int y) throws Exception {
        e.fixedX = x << 8;
        e.fixedY = y << 8;
        Thread.sleep(300);
    }

    static MapEntity find(int type, int frame) {
        for (int i = 1; i < 48; i++) {
            if (TileMap.entities[i].active && TileMap.entities[i].type == type && TileMap.entities[i].frame == frame) {
                return TileMap.entities[i];
            }
        }
        return null;
    }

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
        assertNotNull(GameAssets.hintText);
        tap(-22);
        tap(-5);
        tap(-5);
        tap(-5);
        tap(-20);
        assertEquals(3, GameAssets.screenId);
        assertTrue(GameAssets.hintText.indexOf("v1.0.0") > 0);
        tap(-22);
        for (int i = 0; i < 4; i++) {
            tap(-5);
        }
        key("keyPressed", -20);
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
    }

    @Test
    public void aStageIsPlayedUnderTheKeysWithItsHudAndMenu() throws Exception {
        start();
        newStage();
        MapEntity player = GameState.player;
        int x = player.x;
        key("keyPressed", -5);
        Thread.sleep(400);
        key("keyReleased", -5);
        assertTrue(player.x > x + 10);
        assertTrue(GameAssets.itemState[0] != 4);
        MapEntity enemy = find(1, 1);
        moveTo(player, enemy.x - 20, enemy.y);
        int kills = GameState.totalKills;
        tap(-20);
        assertEquals(29, GameState.ammo);
        assertFalse(enemy.active);
        assertEquals(kills + 1, GameState.totalKills);
        tap(-22);
        assertTrue(GameState.menuActive);
        assertEquals(7, GameAssets.screenId);
        tap(-20);
        assertFalse(GameState.menuActive);
        tap(-22);
        tap(-5);
        tap(-20);
        waitState(1);
        assertEquals(0, GameAssets.screenId);
        key("keyPressed", CalraRel.END_KEY);
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
    }

    @Test
    public void aStageIsWonAndSavedThenLostAndRetried() throws Exception {
        start();
        newStage();
        MapEntity player = GameState.player;
        MapEntity hostage = find(2, 2);
        moveTo(player, hostage.x, hostage.y - 4);
        assertTrue(GameState.hasHostage);
        MapEntity exit = find(3, 3);
        moveTo(player, exit.x, exit.y);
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
        GameState.player.health = 0;
        Thread.sleep(200);
        assertTrue(GameState.popupShown);
        tap(-21);
        assertEquals(200, GameState.player.health);
        assertEquals(5, GameState.state);
        tap(-21);
        GameState.player.health = 0;
        Thread.sleep(200);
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
