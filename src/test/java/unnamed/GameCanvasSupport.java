package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

/**
 * Drives unnamed.GameMidlet's game through the launcher: keys as the device sends them, one frame
 * (80 ms) apart.
 */
class GameCanvasSupport {
    static final int SELECT = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

    static void waitState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() { return GameCanvas.screenState == state; }
        });
    }

    /** Presses the key and waits until a whole frame has seen it. */
    static void tap(int key) throws Exception {
        final int frame = GameCanvas.frameCounter;
        press(key);
        waitFor(new Condition() {
            public boolean holds() { return GameCanvas.frameCounter > frame + 1; }
        });
    }

    /** Starts the game and goes through the logo, the two credits screens and "press any key". */
    static void toMainMenu() throws Exception {
        // The launcher's list shows a moment after it is set; a game started before then loses its
        // screen to it.
        launcher();
        waitFor(new Condition() {
            public boolean holds() { return current() instanceof javax.microedition.lcdui.List; }
        });
        startGame("unnamed.GameMidlet");
        for (int state = 30; state < 33; state++) {
            waitState(state);
            screen();
            tap(SELECT);
        }
        waitState(34);
        tap(53);
        waitState(35);
    }

    /** From the main menu: play, the first level, its briefing, the loading bar, play. */
    static void toPlay() throws Exception {
        tap(SELECT);
        waitState(0);
        tap(SELECT);
        waitState(15);
        screen();
        tap(SELECT);
        waitState(17);
        screen();
    }

    static void cursorTo(int x, int y) throws Exception {
        for (int i = 0; i < 100; i++) {
            int dx = x - Unit.cursor.posX;
            int dy = y - Unit.cursor.posY;
            if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6) {
                return;
            }
            tap(Math.abs(dx) > 6 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
        }
        fail("cursor stuck at " + Unit.cursor.posX + "," + Unit.cursor.posY);
    }

    /** Orders the squad to the spot and waits until the leader stands near it. */
    static void moveTo(int toX, int toY) throws Exception {
        cursorTo(toX, toY);
        final int x = Unit.cursor.posX;
        final int y = Unit.cursor.posY;
        tap(SELECT);
        waitFor(new Condition() {
            public boolean holds() { return Math.abs(Unit.head.posX - x) <= 8 && Math.abs(Unit.head.posY - y) <= 8; }
        });
    }

    /** Holds select on the enemy until it is down. */
    static void shoot(final Entity enemy) throws Exception {
        cursorTo(enemy.posX, enemy.posY - 10);
        assertSame(enemy, Unit.target);
        key("keyPressed", SELECT);
        waitFor(new Condition() {
            public boolean holds() { return !enemy.isAlive(); }
        });
        key("keyReleased", SELECT);
    }

    static Entity entity(int slot) {
        return Level.entities[slot];
    }
}
