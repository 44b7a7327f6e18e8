/*
 * Plays the cMIDlet game end to end through the launcher. It sends key events as the emulated
 * device would and reads the game's progress from GameScreen3's static fields. start ends any
 * running copy, joins the threads of its thread group and can delete the save store, then waits
 * for the title menu. tap, walkTo and closeDialog send a key only once inputDelay is zero, then
 * wait for frames so the game sees each key. Private GameScreen3 methods are called by reflection
 * through call and hudPixel.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import calrarel.CalraRel;

public class CMidletGameTest {
    /**
     * Key codes as the emulated device delivers them. The non-digit keys are negative, while digit
     * and other keys elsewhere are passed as their character codes.
     */
    static final int SELECT = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SOFT1 = -21, SOFT2 = -22;

    /**
     * Polls every 20 ms and fails with the given message after 40 seconds. A condition may itself
     * drive the game, as the kill and boss loops do by tapping inside it.
     */
    static void until(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void state(final int state) throws Exception {
        until("state " + state, () -> GameScreen3.gameState == state);
    }

    static void frames(int count) throws Exception {
        // The target is fixed from the counter at the call. The wait also ends when gameState
        // becomes -1, so a game that has stopped making frames does not run out the 40 seconds.
        final int end = GameScreen3.frameCounter + count;
        until("frames", () -> GameScreen3.frameCounter >= end || GameScreen3.gameState == -1);
    }

    static void tap(int... keys) throws Exception {
        // Each key waits for inputDelay to reach zero, since a key sent earlier could go unseen.
        // It is then pressed and released, and three frames are allowed to pass before the next
        // key.
        for (int key : keys) {
            until("input", () -> GameScreen3.inputDelay == 0);
            device(key, true);
            device(key, false);
            frames(3);
        }
    }

    /** Queues a key as the device delivers it, on the emulator's event thread, between frames. */
    static void device(int key, boolean down) {
        // Going through the MIDlet's DisplayAccess puts the event on the emulator's own path, not
        // a direct call on the canvas.
        DisplayAccess display = MIDletBridge.getMIDletAccess(CalraRel.instance).getDisplayAccess();
        if (down) {
            display.keyPressed(key);
        } else {
            display.keyReleased(key);
        }
    }

    /** Starts the game through the launcher with its statics reset, as the launcher resets them, and waits for the title menu. */
    static void start(boolean newUser) throws Exception {
        launcher();
        // A game still on screen is ended first, so the launcher list can come back before the
        // next start.
        if (current() instanceof GameScreen3) {
            key("keyPressed", CalraRel.END_KEY);
        }
        until("list", () -> listIsBack());
        // Threads of the previous run's thread group are joined, for up to 10 s each, so none of
        // them is still touching GameScreen3's statics when the new run starts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getThreadGroup() != null && "unnamed.cMIDlet".equals(thread.getThreadGroup().getName())) {
                thread.join(10000);
            }
        }
        if (newUser) {
            // A new user starts with no "XIII" store. Any exception from the delete is ignored, so
            // there may have been nothing to delete.
            try {
                CalraRel.deleteRecordStore("XIII", "r");
            } catch (Exception none) {
            }
        }
        startGame("unnamed.cMIDlet");
        state(4);
    }

    /** From the title (a new user), Start goes straight to chapter 1; waits for play. */
    static void play() throws Exception {
        tap(SELECT);
        state(9);
        tap(SELECT);
        state(0);
    }

    /**
     * Select is held back until messageTick passes 10. After that the dialog is expected to give
     * way to state 0.
     */
    static void closeDialog() throws Exception {
        state(18);
        until("dialog", () -> GameScreen3.messageTick > 10);
        tap(SELECT);
        state(0);
    }

    static void walkTo(final int x) throws Exception {
        until("input", () -> GameScreen3.inputDelay == 0);
        // Positions are fixed point with 8 fraction bits, so x >> 8 is the pixel. For example, 240
        // << 8 = 61440 shifts back to 240. The key stays held until the player is within 2 pixels
        // or the state leaves 0, for example when a dialog opens on the way.
        int key = x > GameScreen3.player.x >> 8 ? RIGHT : LEFT;
        device(key, true);
        until("walk", () -> Math.abs((GameScreen3.player.x >> 8) - x) < 2 || GameScreen3.gameState != 0);
        device(key, false);
    }

    static void dieAndRespawn() throws Exception {
        // hurt(5) is expected to cost a life. The test then waits through state 9 and answers it
        // with select to get back to play.
        int lives = GameScreen3.lives;
        GameScreen3.mainSprite.hurt(5);
        until("death", () -> GameScreen3.lives < lives);
        state(9);
        tap(SELECT);
        state(0);
    }

    static int hudPixel(int x, int y) throws Exception {
        // Draws the HUD into an offscreen image of 176 by 204 through the private static drawHud
        // and reads back one ARGB pixel. hudDrawn is set to zero on both sides of the call.
        Image image = Image.createImage(176, 204);
        GameScreen3.hudDrawn = 0;
        java.lang.reflect.Method drawHud = GameScreen3.class.getDeclaredMethod("drawHud", Graphics.class);
        drawHud.setAccessible(true);
        drawHud.invoke(null, image.getGraphics());
        GameScreen3.hudDrawn = 0;
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    @Test
    public void titleMenuRowsChapterSelectAndExit() throws Exception {
        start(true);
        assertEquals("Start", GameScreen3.menuLabels[GameScreen3.cursor]);
        // Two steps right from the Start row, select opens menu mode 1. Its first row turns sound
        // off and relabels itself "Sound No".
        tap(RIGHT, RIGHT, SELECT);
        assertEquals(1, GameScreen3.menuMode);
        tap(SELECT);
        assertFalse(GameScreen3.soundOn);
        assertEquals("Sound No", GameScreen3.optionLabels[0]);
        tap(RIGHT, SELECT);
        state(13);
        tap(RIGHT);
        assertEquals(1, GameScreen3.selectedMessage);
        tap(SELECT);
        state(4);
        tap(RIGHT, SELECT);
        assertEquals(0, GameScreen3.menuMode);
        tap(RIGHT, RIGHT, RIGHT, SELECT);
        state(6);
        assertEquals("Version 1.0.0", GameScreen3.messages[0]);
        tap(SELECT);
        state(4);
        tap(RIGHT, RIGHT, SELECT);
        state(19);
        // Wrong digit codes on screen 19 return to the title with carnage mode still off. The
        // sequence 49, 57, 56, 52 turns it on and raises unlockedLevel to 7.
        tap(49, 50, 51, 52);
        state(4);
        assertFalse(GameScreen3.carnageMode[0]);
        tap(RIGHT, RIGHT, SELECT, 49, 57, 56, 52);
        state(4);
        assertTrue(GameScreen3.carnageMode[0]);
        assertEquals(7, GameScreen3.unlockedLevel);
        tap(RIGHT, SELECT);
        assertEquals(2, GameScreen3.menuMode);
        // Two steps right and one left leave the chapter choice one step on, at chapter 2. The
        // chapter then starts with 5000 in ammo slot 3.
        tap(RIGHT, RIGHT, LEFT);
        assertEquals(2, GameScreen3.level);
        tap(SELECT);
        state(9);
        assertEquals(2, GameScreen3.level);
        assertEquals(5000, GameScreen3.ammo[3]);
        tap(SELECT);
        state(0);
        // Soft key 1, two downs and select reach state 2 from play. Soft key 2 there returns to
        // the title.
        tap(SOFT1, DOWN, DOWN, SELECT);
        state(2);
        tap(SOFT2);
        state(4);
        // The cursor is stepped right until it reaches row 5, whose select leaves the game for the
        // launcher list.
        while (GameScreen3.cursor != 5) {
            tap(RIGHT);
        }
        tap(SELECT);
        until("list", () -> listIsBack());
    }

    @Test
    public void chapterOnePlaysToItsDebrief() throws Exception {
        start(true);
        play();
        Sprite2 player = GameScreen3.player;
        assertSame(GameScreen3.mainSprite, player);
        // This pixel of the HUD at full health is compared with the one checked at (46, 197) after
        // health is set to 1.
        assertEquals(0xFFE02020, hudPixel(38, 197));
        assertEquals(-1, GameScreen3.ammo[0]);
        // fires at the first soldier, who fires back
        until("kill", () -> {
            tap(53);
            return GameScreen3.stats[1] == 1;
        });
        assertTrue(GameScreen3.stats[0] >= 2);
        walkTo(50);
        assertEquals(1, GameScreen3.currentMessage);
        closeDialog();
        walkTo(240);
        assertEquals(1, GameScreen3.currentWeapon);
        assertEquals(20, GameScreen3.ammo[1]);
        tap(53);
        assertEquals(19, GameScreen3.ammo[1]);
        walkTo(265);
        closeDialog();
        // The second dialog leaves a checkpoint at or past 260 << 8 = 66560. Dying must put the
        // player back there with health restored to 5.
        int checkpoint = GameScreen3.startX;
        assertTrue(checkpoint >= 260 << 8);
        player.health = 1;
        GameScreen3.hudDrawn = 0;
        assertEquals(0xFF503030, hudPixel(46, 197));
        dieAndRespawn();
        assertEquals(checkpoint, player.x);
        assertEquals(5, player.health);
        int shots = GameScreen3.stats[0];
        // Placing the player at 728 << 8 = 186368 ends the chapter into state 10. It is reached
        // with no extra shot counted, some time in stats[5], and chapter 2 both current and
        // unlocked.
        player.x = 728 << 8;
        state(10);
        assertEquals(shots, GameScreen3.stats[0]);
        assertTrue(GameScreen3.stats[5] > 0);
        assertEquals(2, GameScreen3.level);
        assertEquals(2, GameScreen3.unlockedLevel);
        // Select is only sent after stateTick passes 20 on the debrief screen.
        until("debrief", () -> GameScreen3.stateTick > 20);
        tap(SELECT);
        state(9);
    }

    @Test
    public void pauseMenuSavesAndContinueRestores() throws Exception {
        start(true);
        play();
        // the launcher's pause stops the clock; its start comes back to the pause menu
        cMIDlet.instance.pauseApp();
        assertTrue(GameScreen3.paused);
        // One frame is allowed first, so the pause has taken hold before stats[5] is sampled. Five
        // further frames must leave that value the same.
        frames(1);
        int paused = GameScreen3.stats[5];
        frames(5);
        assertEquals(paused, GameScreen3.stats[5]);
        cMIDlet.instance.startApp();
        state(5);
        // In the pause menu, down and select turn sound off. Up and select then resume play.
        tap(DOWN, SELECT);
        assertFalse(GameScreen3.soundOn);
        tap(UP, SELECT);
        state(0);
        tap(SOFT1, DOWN, DOWN, SELECT);
        state(2);
        int time = GameScreen3.stats[5];
        frames(10);
        assertEquals(time, GameScreen3.stats[5]);
        // From state 2, soft key 1 goes to the pause menu (state 5), whose select resumes play.
        tap(SOFT1);
        state(5);
        tap(SELECT);
        state(0);
        // Finishing the chapter before a restart without deleting the store lets the title offer
        // Continue, keep sound off and resume at chapter 2.
        GameScreen3.player.x = 728 << 8;
        state(10);
        start(false);
        assertEquals("Continue", GameScreen3.menuLabels[GameScreen3.cursor]);
        assertFalse(GameScreen3.soundOn);
        tap(SELECT);
        state(9);
        assertEquals(2, GameScreen3.level);
        tap(SELECT);
        state(0);
        // Soft key 1, up and select from play leave the game for the launcher list.
        tap(SOFT1, UP, SELECT);
        until("list", () -> listIsBack());
    }

    @Test
    public void dyingCostsALifeAndTheLastEndsTheGame() throws Exception {
        start(true);
        play();
        // the first soldier's shot kills a player with one health left
        GameScreen3.player.health = 1;
        GameScreen3.player.x = 130 << 8;
        until("shot", () -> GameScreen3.lives == 4);
        state(9);
        tap(SELECT);
        state(0);
        assertEquals(1, GameScreen3.stats[4]);
        assertEquals(24 << 8, GameScreen3.player.x);
        // With no lives left, the next death goes to state 11 and then back to the title.
        GameScreen3.lives = 0;
        GameScreen3.mainSprite.hurt(5);
        state(11);
        state(4);
    }

    static Object call(String method, Object argument) throws Exception {
        // The parameter type is chosen from the argument. A String selects a String overload, and
        // anything else an int one, which invoke fills by unboxing the Integer.
        java.lang.reflect.Method m = GameScreen3.class.getDeclaredMethod(method,
                argument instanceof String ? String.class : int.class);
        m.setAccessible(true);
        return m.invoke(null, argument);
    }

    @Test
    public void packsMapCollisionAndCounts() throws Exception {
        start(true);
        play();
        // A missing pack returns false. Pack "/d" has 6 entries: entry 4 holds text, entry 5 is
        // empty, and index 6, one past the count, gives null.
        assertEquals(Boolean.FALSE, call("openPack", "/none"));
        assertEquals(Boolean.TRUE, call("openPack", "/d"));
        assertEquals(6, GameScreen3.entryCount);
        assertEquals("The end\r\n\r\n", new String((byte[]) call("readPackEntry", 4)));
        assertEquals(0, ((byte[]) call("readPackEntry", 5)).length);
        assertNull(call("readPackEntry", 6));
        // getTileAt takes pixel coordinates, so 11 * 16 and 5 * 16 address tile column 11, row 5.
        // A negative x returns -1.
        assertEquals(1, GameScreen3.getTileAt(5, 113));
        assertEquals(1, GameScreen3.getTileAt(11 * 16, 5 * 16));
        assertEquals(0, GameScreen3.getTileAt(5, 79));
        assertEquals(-1, GameScreen3.getTileAt(-1, 50));
        // bodies fall onto the ground or a platform, and walls stop them
        final Sprite2 player = GameScreen3.player;
        // Dropped at x 192 from y 40, the player must stop at y 80 with speedY 0. At x 4, five
        // frames of left must not move the player at all.
        player.x = 12 * 16 << 8;
        player.y = 40 << 8;
        until("landed", () -> player.y == 80 << 8 && player.speedY == 0);
        player.x = 4 << 8;
        player.y = 112 << 8;
        device(LEFT, true);
        frames(5);
        device(LEFT, false);
        assertEquals(4 << 8, player.x);
        // a kill counts once and fires the soldier's event
        Sprite2 soldier = null;
        // The search has no upper bound, so a level without this sprite type ends it with an index
        // exception.
        for (int index = 0; soldier == null; index++) {
            if (GameScreen3.sprites[index] != null && GameScreen3.sprites[index].type == 0x70002) {
                soldier = GameScreen3.sprites[index];
            }
        }
        // With params[1] set to 500, one hit adds no kill. After three hits the kill counter has
        // risen by exactly one, and the state moves to 10.
        soldier.params[1] = 500;
        int kills = GameScreen3.stats[1];
        soldier.hurt(5);
        assertEquals(kills, GameScreen3.stats[1]);
        soldier.hurt(5);
        soldier.hurt(5);
        assertEquals(kills + 1, GameScreen3.stats[1]);
        state(10);
    }

    @Test
    public void theBossFollowsItsScriptAndFalls() throws Exception {
        start(true);
        // The digit code opens chapter choice as in the title test. Right is then tapped until
        // chapter 7 is selected.
        tap(RIGHT, SELECT, 49, 57, 56, 52, RIGHT, SELECT);
        until("chapter 7", () -> {
            if (GameScreen3.level != 7) {
                tap(RIGHT);
            }
            return GameScreen3.level == 7;
        });
        tap(SELECT);
        state(9);
        tap(SELECT);
        state(0);
        Sprite2 found = null;
        for (int index = 0; found == null; index++) {
            if (GameScreen3.sprites[index] != null && GameScreen3.sprites[index].type == 0x230019) {
                found = GameScreen3.sprites[index];
            }
        }
        final Sprite2 boss = found;
        // in the locked arena it dashes to the wall, stands, crouches, dashes, then jumps in place
        walkTo(88);
        assertEquals(31, boss.state);
        assertEquals(35, boss.animation);
        until("wall", () -> boss.x < 60 << 8);
        walkTo(104);
        assertEquals(33, boss.animation);
        walkTo(136);
        until("jump", () -> boss.speedY < 0 && boss.state == 2);
        // then it heads for its target, jumping while the target is above it, and lands on the platform there
        walkTo(144);
        // The boss's target is 145 << 8. A speedX of 256 is one pixel per frame in the same 8-bit
        // fixed point.
        assertEquals(145 << 8, boss.params[2]);
        until("heads right", () -> boss.speedX == 256 && boss.speedY < 0);
        until("on the platform", () -> boss.y == 128 << 8 && boss.speedY == 0);
        // the next target draws it down to the player's shots
        walkTo(204);
        tap(35, 35, 35);
        int kills = GameScreen3.stats[1];
        until("beaten", () -> {
            // Each round turns the player toward the boss and fires, until the boss's health
            // reaches 0 and one kill is added.
            tap(boss.x < GameScreen3.player.x ? LEFT : RIGHT, 53);
            return boss.health == 0;
        });
        assertEquals(kills + 1, GameScreen3.stats[1]);
    }
}
